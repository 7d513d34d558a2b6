/*
 * Wires the app's shared objects for Dagger. The Application serves wherever a Context is asked
 * for, ApiClient serves as the SocketManager, and ViewModelFactory serves as the view model
 * factory. One Gson, one Retrofit and the two Retrofit services built from that Retrofit are kept
 * as singletons, so every request shares the same JSON converter and HTTP client.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import dagger.Binds
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

/** App-wide bindings: the context, the socket, JSON and the Retrofit services (their methods take full URLs). */
@Module
abstract class AppModule {

    @Binds
    abstract fun bindContext(application: Application): Context

    /** The socket that RemoteDataSource sends its requests on. */
    @Binds
    abstract fun bindSocketManager(client: ApiClient): SocketManager

    @Binds
    abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Module
    companion object {
        @JvmStatic
        @Provides
        @Singleton
        fun provideGson(): Gson = Gson()

        @JvmStatic
        @Provides
        @Singleton
        fun provideRetrofit(client: HttpClient, gson: Gson): Retrofit = Retrofit.Builder()
            .baseUrl("http://localhost/")
            .callFactory(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        @JvmStatic
        @Provides
        @Singleton
        fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

        @JvmStatic
        @Provides
        @Singleton
        fun provideMenuApi(retrofit: Retrofit): MenuApi = retrofit.create(MenuApi::class.java)
    }
}
