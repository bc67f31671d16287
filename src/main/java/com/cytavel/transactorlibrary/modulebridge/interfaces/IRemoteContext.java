package com.cytavel.transactorlibrary.modulebridge.interfaces;

/** Something a module offers to other modules under an action name. */
public interface IRemoteContext {
}
