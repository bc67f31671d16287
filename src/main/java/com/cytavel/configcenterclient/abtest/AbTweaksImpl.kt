/*
 * Binds the shared condition evaluation of BaseTweaks to AbTweaks, keeping each outcome under the
 * plain key.
 */
package com.cytavel.configcenterclient.abtest

import android.content.Context
import com.cytavel.configcenterclient.AbTweaks
import com.cytavel.configcenterclient.ModuleConfigAccessor

class AbTweaksImpl(
    context: Context,
    moduleCode: String,
    accessor: ModuleConfigAccessor
) : BaseTweaks(context, moduleCode, accessor), AbTweaks
