/*
 * Resolves host names for OkHttp by first asking a DnsManager built from two resolvers: a server
 * address from the app's string resources and the system's default resolver. It falls back to
 * InetAddress.getAllByName when that query returns nothing or throws IOException. The resolver
 * list is built once per instance.
 */
package app.net

import com.elmeren.traveler.MyApplication
import com.google.heatlive.R
import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.IResolver
import com.qiniu.android.dns.NetworkInfo
import com.qiniu.android.dns.local.AndroidDnsServer
import com.qiniu.android.dns.local.Resolver
import okhttp3.Dns
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList

class HybridDns : Dns {

    val resolver: DnsManager?

    init {

        val resolvers = arrayOfNulls<IResolver>(2)
        // getByName throws UnknownHostException if the resource text cannot be resolved, which
        // fails construction of HybridDns and of the ApiClient building it.
        resolvers[0] = Resolver(InetAddress.getByName(MyApplication.appContext.getString(R.string.dns_server)))
        resolvers[1] = AndroidDnsServer.defaultResolver(MyApplication.appContext)
        resolver = DnsManager(NetworkInfo.normal, resolvers)
    }

    override fun lookup(hostname: String): List<InetAddress> {

        var records: Array<InetAddress> = arrayOf()

        if (resolver == null) {
            return try {
                InetAddress.getAllByName(hostname).toList()
            } catch (npe: NullPointerException) {
                val ex = UnknownHostException(hostname + "Broken system behaviour for dns lookup of ")
                ex.initCause(npe)
                throw ex
            }
        }

        try {
            val recordList = resolver!!.query(hostname)
            if (recordList.isNotEmpty()) {
                val inetAddressList: MutableList<InetAddress> = ArrayList()
                for (record in recordList) {
                    inetAddressList.addAll(listOf(*InetAddress.getAllByName(record)))
                }
                return inetAddressList
            }
            try {
                records = InetAddress.getAllByName(hostname)
            } catch (npe: NullPointerException) {
                // A NullPointerException from the system lookup becomes UnknownHostException, the
                // failure type OkHttp's Dns interface declares.
                val ex = UnknownHostException(hostname + "Broken system behaviour for dns lookup of ")
                ex.initCause(npe)
                throw ex
            }
        } catch (e: IOException) {
            // A failed query is only printed; the system resolver then gets the same host name.
            e.printStackTrace()
            try {
                records = InetAddress.getAllByName(hostname)
            } catch (npe: NullPointerException) {
                val ex = UnknownHostException(hostname + "Broken system behaviour for dns lookup of ")
                ex.initCause(npe)
                throw ex
            }
        }

        return records.toList()
    }
}
