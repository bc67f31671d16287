package com.cytavel.sparrow_invocation.network;

/** The gateway environment the app talks to, as the sparrow pages know it. */
public enum SparrowNetworkEnviroment {
    DEBUG, FAT, UAT, PRE, RELEASE, UnKnown
}
