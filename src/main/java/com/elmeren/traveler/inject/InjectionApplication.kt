/*
 * Sets up Koin dependency injection when the Android process starts, registering view models and
 * repositories in one module. onCreate starts Koin with the application context, file properties
 * and INFO logging, then loads that module. Every get() inside a definition resolves against the
 * other entries of the same module. Repositories are singletons shared by all consumers, while
 * view models are built through Koin's view model definitions.
 */
package com.elmeren.traveler.inject

import android.app.Application
import com.elmeren.traveler.data.CenterViewModel
import com.elmeren.traveler.data.ChannelRepository
import com.elmeren.traveler.data.ChannelSearchViewModel
import com.elmeren.traveler.data.ChannelViewModel
import com.elmeren.traveler.data.EpgRepository
import com.elmeren.traveler.data.EpgViewModel
import com.elmeren.traveler.data.EpgDialogViewModel
import com.elmeren.traveler.data.MainViewModel
import com.elmeren.traveler.data.menu.MenuFavoriteRepository
import com.elmeren.traveler.data.menu.MenuFavoriteViewModel
import com.elmeren.traveler.data.menu.MenuInfoViewModel
import com.elmeren.traveler.data.menu.MenuSearchRepository
import data.db.BoxQueryRepository
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

open class InjectionApplication : Application() {
    /**
     * Koin resolves dependencies only when an instance is requested, so view models can be
     * declared before the repositories they use.
     */
    private val koinModule = module {
        viewModelOf(::MainViewModel)
        viewModel {
            val epgRepository = get<EpgRepository>()
            EpgDialogViewModel(get(), epgRepository)
        }
        viewModel {
            val epgRepository = get<EpgRepository>()
            EpgViewModel(get(), epgRepository)
        }
        viewModelOf(::MenuInfoViewModel)
        viewModelOf(::MenuFavoriteViewModel)
        viewModel { ChannelViewModel(get(), get()) }

        single { MenuFavoriteRepository(mDBApi = get()) }
        viewModel { ChannelSearchViewModel(mMenuSearchRepository = get()) }
        single { MenuSearchRepository(mDBApi = get()) }
        viewModel { CenterViewModel() }

        singleOf(::ChannelRepository)
        single { EpgRepository(get()) }
        // Reuses BoxQueryRepository.instance if it is already set, so Koin hands out the same
        // object held in that static field.
        single {
            // Lazily create the shared instance with double-checked locking
            if (BoxQueryRepository.instance == null) {
                synchronized(BoxQueryRepository::class.java) {
                    if (BoxQueryRepository.instance == null) {
                        BoxQueryRepository.instance = BoxQueryRepository()
                    }
                }
            }
            // Not null here, because the block above assigns it whenever it was null.
            BoxQueryRepository.instance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        // startKoin may run only once per process, so it sits in onCreate.
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@InjectionApplication)
            androidFileProperties()
            modules(koinModule)
        }
    }
}
