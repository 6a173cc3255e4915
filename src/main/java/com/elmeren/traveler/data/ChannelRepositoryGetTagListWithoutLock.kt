/*
 * Returns the repository's tags minus those whose passwordAccess equals 1, reading on the IO
 * dispatcher. A tag whose passwordAccess is null or any other value is kept.
 */
package com.elmeren.traveler.data

import com.elmeren.traveler.entity.TagBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChannelRepository.getTagListWithoutLock(): List<TagBean> {
    return withContext(Dispatchers.IO) {
        val originalChecklist = dbApi.getTags()
        val filteredChecklist = mutableListOf<TagBean>()

        for (item in originalChecklist) {
            val passwordAccess = item.passwordAccess
            if (!(passwordAccess != null && passwordAccess == 1)) {
                filteredChecklist.add(item)
            }
        }

        filteredChecklist
    }
}
