package app.net

import com.elmeren.traveler.MyApplication
import com.qiniu.android.dns.NetworkInfo
import dns.DnsManager
import dns.Resolver
import localdns.LocalResolver
import okhttp3.Dns
import udpdns.UdpResolver
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList

/**
 * This okhttp Dns asks DnsManager first and falls back to the system lookup.
 */
class HybridDns : Dns {

    val resolver: DnsManager?

    init {

        val builders = arrayOfNulls<Resolver>(2)
        builders[0] = UdpResolver("8.8.8.8")
        builders[1] = LocalResolver(MyApplication.appContext)
        resolver = DnsManager(NetworkInfo.a, builders)
    }

    override fun lookup(hostname: String): List<InetAddress> {

        var records: Array<InetAddress> = arrayOf()

        if (resolver == null) {
            return try {
                InetAddress.getAllByName(hostname).toList()
            } catch (unknownHostException: NullPointerException) {
                val ex = UnknownHostException(hostname + "Broken system behaviour for dns lookup of ")
                ex.initCause(unknownHostException)
                throw ex
            }
        }

        try {
            val recordList = resolver!!.query(hostname)
            if (recordList.isNotEmpty()) {
                val inetAddressList: MutableList<InetAddress> = ArrayList()
                for (record in recordList) {
                    // Every record IP is expanded with getAllByName. For an IP literal this parses
                    // the address and does no lookup.
                    inetAddressList.addAll(listOf(*InetAddress.getAllByName(record.ip)))
                }
                return inetAddressList
            }
            // If the resolvers return no records, the system lookup is used.
            try {
                records = InetAddress.getAllByName(hostname)
            } catch (unknownHostException: NullPointerException) {
                val ex = UnknownHostException(hostname + "Broken system behaviour for dns lookup of ")
                ex.initCause(unknownHostException)
                throw ex
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // An IOException from DnsManager also falls back to the system lookup.
            try {
                records = InetAddress.getAllByName(hostname)
            } catch (unknownHostException: NullPointerException) {
                val ex = UnknownHostException(hostname + "Broken system behaviour for dns lookup of ")
                ex.initCause(unknownHostException)
                throw ex
            }
        }

        return records.toList()
    }
}
