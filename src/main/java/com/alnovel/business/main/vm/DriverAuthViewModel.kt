package com.alnovel.business.main.vm

import android.content.Context
import androidx.lifecycle.ViewModel

/** State of the driver-auth entry tab, kept across its fragment's view re-creation. */
class DriverAuthViewModel(val context: Context) : ViewModel()
