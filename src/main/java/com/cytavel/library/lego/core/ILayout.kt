package com.cytavel.library.lego.core

/**
 * Marks a module that takes its views through an ExtensionManager (preloaded layouts).
 */
interface ILayout
