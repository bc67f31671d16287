package com.cytavel.rewardad.configs

/** Options for the reward-ad SDKs, set once through RewardAd.init. */
class RewardOptions private constructor(builder: Builder) {
    val debug: Boolean = builder.debug

    class Builder {
        var debug: Boolean = false

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun build(): RewardOptions = RewardOptions(this)
    }
}
