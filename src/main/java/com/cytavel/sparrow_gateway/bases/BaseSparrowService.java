package com.cytavel.sparrow_gateway.bases;

/** Base of every @SparrowService class; its @SparrowMethod methods are called with a ServiceEntity. */
public abstract class BaseSparrowService {
}
