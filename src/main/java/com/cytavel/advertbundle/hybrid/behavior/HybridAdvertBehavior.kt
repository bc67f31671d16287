package com.cytavel.advertbundle.hybrid.behavior

/** The page object an operation web dialog hands to the hybrid bridge (HybridManager) with its web view. */
open class HybridAdvertBehavior
