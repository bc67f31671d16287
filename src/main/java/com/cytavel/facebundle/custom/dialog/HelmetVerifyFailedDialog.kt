package com.cytavel.facebundle.custom.dialog

import androidx.fragment.app.DialogFragment

/** Shown when the helmet check of the face video fails. */
class HelmetVerifyFailedDialog : DialogFragment()
