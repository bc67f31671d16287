package com.cytavel.bundlelibrary.business.fragments.business;

/** A business fragment loaded into a host activity; the host's initMapFragment hook sees it before it is shown. */
public interface IBusinessFragment {
}
