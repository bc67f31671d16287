package com.cytavel.pegasus.ecommerce.utils.strategy

/**
 * 核心策略接口
 */
interface IImageUrlReplacer : ISizeCalculator, IUrlTransformer {
}
