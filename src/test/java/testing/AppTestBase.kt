/*
 * Base class for the tests: it runs the whole app under Robolectric on a 960×540 dp television
 * screen. Before each test it fixes the time zone, starts and clears BackendServer, creates a new
 * AppHost, and points LegacyDbReader at the new app's folder. After each test StaticState clears
 * everything the app kept in statics. Subclasses choose how to begin: login() stores a token so
 * the launch skips the login screen, while logIn types the account on that screen. startUntil then
 * launches the app and runs it until a condition holds.
 */
package testing

import android.content.Context
import android.view.KeyEvent
import backend.BackendServer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.wochuang.json.NativeLib
import host.AppHost
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.ZoneOffset
import java.util.TimeZone

/**
 * Runs the app as the TV does (host.AppHost) against the backend stand-in, one fresh app a test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
abstract class AppTestBase {
    /**
     * A new AppHost is created for each test in startApp.
     */
    lateinit var host: AppHost

    @Before
    fun startApp() {
        // The zone is set before the app starts, so every date the app formats uses it.
        TimeZone.setDefault(zone)
        BackendServer.start()
        // reset clears the data and requests left by the previous test. Tests change these through
        // setData and read them through requests.
        BackendServer.reset()
        host = AppHost()
        // bind runs after AppHost exists, since it needs the new app's database folder.
        StaticState.bind(host.app)
    }

    @After
    fun endApp() {
        host.close()
        // Closing the host comes first, and only then are the app's statics dropped.
        StaticState.reset()
    }

    /**
     * Begins behind the sign-in: asks the backend stand-in for a token of [account] as LoginActivity
     * does, and stores it where the app stores it after a login.
     */
    fun login(account: String = "10001001"): String {
        // The request body is sealed and the reply unsealed by NativeLib, in the same way as the
        // app's own calls.
        val data = NativeLib.getRequestData(host.app, "000", JSONObject().fluentPut("id", account).toJSONString())
        val conn = URL("http://127.0.0.1:${BackendServer.PORT}/api/login.htm").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write("data=${URLEncoder.encode(data, "UTF-8")}".toByteArray()) }
        val answer = JSON.parseObject(NativeLib.getResponseData(host.app, conn.inputStream.use { String(it.readBytes()) }))
        // reData is itself a JSON string, so it is parsed again to reach the token.
        val token = JSON.parseObject(answer.getString("reData")).getString("token")
        host.app.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE).edit().putString("token", token).commit()
        return token
    }

    /** On the login screen: types [account] with the remote's digits and presses Login, below the account field. */
    fun logIn(account: String) {
        // Maps each digit to its key code, for example '7' gives KEYCODE_0 + 7, which is
        // KEYCODE_7.
        for (c in account) host.press(KeyEvent.KEYCODE_0 + (c - '0'))
        host.press(KeyEvent.KEYCODE_DPAD_DOWN)
        host.press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /**
     * On a first start the programmes are downloaded and imported after the main screen opens:
     * true once they are on the TV (the import stores their sign).
     */
    fun programmesImported() =
        host.app.getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE).getString("epg.db.zip", null) != null

    /** Launches the app from the launcher and runs it until [condition] holds (fails after [millis]). */
    fun startUntil(millis: Long = 60_000, condition: () -> Boolean) {
        host.launch()
        // check throws an IllegalStateException that includes host.describe(), so a timeout shows
        // the app's state.
        check(host.pumpUntil(millis, condition)) { "not reached in $millis ms:\n" + host.describe() }
    }

    companion object {
        /**
         * The guide shows one day at a time: the tests run at midday in the default zone, whatever the
         * clock says, so that the programme airing now has others before and after it on that day.
         */
        val zone: TimeZone = TimeZone.getTimeZone(ZoneOffset.ofHours(12 - (System.currentTimeMillis() / 3_600_000 % 24).toInt()))
    }
}
