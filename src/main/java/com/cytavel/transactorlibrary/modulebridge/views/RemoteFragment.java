package com.cytavel.transactorlibrary.modulebridge.views;

import androidx.fragment.app.Fragment;

import com.cytavel.transactorlibrary.modulebridge.interfaces.IRemoteContext;

/** A module's fragment handed to a host activity that shows it. */
public class RemoteFragment implements IRemoteContext {

    private final Fragment targetFragment;

    public RemoteFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
    }

    public Fragment getTargetFragment() {
        return targetFragment;
    }
}
