/*
 * Loads the medal ranking into LiveData that the screen observes. initRankingInfo fetches the
 * summary. initRankingList resets paging to page 1. loadMoreRankingList fetches the next page of
 * PAGE_SIZE items. rankingListData holds only the latest page, so the observer must append it.
 * Requests run in viewModelScope and are cancelled when the ViewModel is cleared.
 */
package com.cytavel.userbundle.business.medal.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.medal.model.api.MedalRankingInfoRequest
import com.cytavel.userbundle.business.medal.model.api.MedalRankingListRequest
import com.cytavel.userbundle.business.medal.model.api.MedalService
import com.cytavel.userbundle.business.medal.model.entity.MedalRankingInfo
import com.cytavel.userbundle.business.medal.model.entity.MedalRankingListItem
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/**
 * The city's medal ranking, a page at a time. A failed first page is a network error; a failed
 * later page fails the paging row (the next page is asked again).
 */
class MedalRankingViewModel : ViewModel() {
    val rankingInfoData = MutableLiveData<MedalRankingInfo>()
    val rankingListData = MutableLiveData<ArrayList<MedalRankingListItem>>()
    val loadMoreEndData = MutableLiveData<Boolean>()
    val loadMoreFailData = MutableLiveData<Boolean>()
    val netErrorData = MutableLiveData<Boolean>()
    private var nextPage = 1
    /**
     * A getter, so each access creates a fresh service through UserNetClient.
     */
    private val service get() = UserNetClient.create(MedalService::class.java)

    fun initRankingInfo(userId: String, cityCode: String) {
        viewModelScope.launch {
            // A failure or empty data leaves rankingInfoData at its previous value.
            val info = service.getRankingInfo(MedalRankingInfoRequest(userId, cityCode)).await()
            if (info.isSuccess && info.data != null) rankingInfoData.value = info.data
        }
    }

    fun initRankingList(cityCode: String) {
        // Resetting first makes the following call fetch page 1 again, for example after a
        // refresh.
        nextPage = 1
        loadMoreRankingList(cityCode)
    }

    fun loadMoreRankingList(cityCode: String) {
        // The page is captured before launching; nextPage moves only on success, so a failed page
        // is asked again. Example: page 1 succeeds → nextPage 2; page 2 fails → loadMoreFailData
        // is set and the next call asks for page 2 again.
        val page = nextPage
        viewModelScope.launch {
            val result = service.getRankingList(MedalRankingListRequest(cityCode, page, PAGE_SIZE)).await()
            val data = result.data
            if (!result.isSuccess || data == null) {
                // Page 1 failing means nothing is shown, so it counts as a network error; a later
                // page only fails the paging row.
                if (page == 1) netErrorData.value = true else loadMoreFailData.value = true
                return@launch
            }
            nextPage = page + 1
            rankingListData.value = data.list
            // Only true is ever posted; a page that is not the last leaves loadMoreEndData
            // unchanged.
            if (data.lastPage) loadMoreEndData.value = true
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
