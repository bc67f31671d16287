/*
 * Declares two operations on a tab style value: storing it and applying it.
 */
package com.cytavel.travel.service.services.TravelTab;

import com.cytavel.travel.service.services.TravelTab.model.TravelTabStyleData;

public interface ITravelTabStyleService {
    void saveStyle(TravelTabStyleData styleData);

    void applyStyle(TravelTabStyleData styleData);
}
