/*
 * Empty open base class that makes its subclasses Serializable.
 */
package com.cytavel.pegasus.ecommerce.api.net.base

import java.io.Serializable

open class ECommerceBaseBean : Serializable
