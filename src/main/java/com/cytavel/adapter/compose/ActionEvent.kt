package com.cytavel.adapter.compose

import android.os.Bundle

/**
 * An action one page module sends to the others through the page's shared LiveData.
 */
data class ActionEvent(val action: String, val bundle: Bundle?)
