package com.cytavel.dbbundle.accessor.inter;

/** The locally kept record text; null when none is kept. */
public interface RecordDBAccessor {

    String record();
}
