package com.cytavel.ebike.vvm.viewmodel

import androidx.lifecycle.ViewModel

/** Base of the view models registered with ViewModuleDispatcher. */
open class BaseViewModel : ViewModel()
