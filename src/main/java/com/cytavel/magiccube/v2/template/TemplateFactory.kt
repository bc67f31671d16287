/*
 * Maps each view model to the template that fits its runtime type, so callers get a Template
 * without doing their own type checks. A layout model becomes a countdown or a container template
 * depending on its type string. Any model matching no branch gets the plain base Template.
 */
package com.cytavel.magiccube.v2.template

import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.ImageViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.LottieViewModel
import com.cytavel.magiccube.model.contractmodel.ProgressViewModel
import com.cytavel.magiccube.model.contractmodel.SpanViewModel
import com.cytavel.magiccube.model.contractmodel.TextViewModel

object TemplateFactory {

    fun createTemplate(baseViewModel: BaseViewModel): Template{
        return when(baseViewModel){
            is LayoutViewModel -> {
                // The literal is on the left, so any type value other than exactly "counting"
                // yields a ContainerTemplate.
                if("counting" == baseViewModel.type){
                    CountDownTemplate(baseViewModel)
                }else {
                    ContainerTemplate(baseViewModel)
                }
            }
            is SpanViewModel -> {
                SpanTemplate(baseViewModel)
            }
            is TextViewModel -> {
                TextTemplate(baseViewModel)
            }
            is ImageViewModel -> {
                ImageTemplate(baseViewModel)
            }
            is LottieViewModel -> {
                LottieTemplate(baseViewModel)
            }
            is ProgressViewModel -> {
                ProgressTemplate(baseViewModel)
            }
            else ->{
                // Fallback for every other model type, so the factory always returns a template.
                Template(baseViewModel)
            }
        }
    }
}
