// Stand-in for the DNS server that the app's HybridDns asks (the setting dns_server, 127.0.0.1):
// nothing answers DNS on this machine, so each new name would cost the app a ten-second timeout
// before its fallback reads the hosts file. This answers UDP on 127.0.0.1:53 from the JVM's hosts
// file (-Djdk.net.hosts.file): the A records of the names listed there, NXDOMAIN for the others.
// Nothing is forwarded anywhere. Started and stopped with BackendServer.
package backend

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread

internal object Dns {
    private var socket: DatagramSocket? = null

    @Synchronized
    fun start() {
        if (socket != null) return
        val s = try {
            DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 53))
        } catch (e: Exception) {
            System.err.println("DNS stand-in not started (port 53: $e); new names wait for the app's DNS timeout")
            return
        }
        socket = s
        thread(isDaemon = true, name = "dns") {
            val buf = ByteArray(512)
            while (!s.isClosed) {
                val packet = DatagramPacket(buf, buf.size)
                try {
                    s.receive(packet)
                    val reply = answer(packet.data.copyOf(packet.length)) ?: continue
                    s.send(DatagramPacket(reply, reply.size, packet.socketAddress))
                } catch (e: Exception) {
                    if (s.isClosed) break
                }
            }
        }
    }

    @Synchronized
    fun stop() {
        socket?.close()
        socket = null
    }

    /** The addresses of each name of the hosts file, lower-cased. */
    private fun hosts(): Map<String, List<InetAddress>> {
        val file = System.getProperty("jdk.net.hosts.file")?.let(::File)?.takeIf { it.isFile } ?: return emptyMap()
        val map = HashMap<String, MutableList<InetAddress>>()
        for (line in file.readLines()) {
            val fields = line.substringBefore('#').trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            if (fields.size < 2) continue
            val address = runCatching { InetAddress.getByName(fields[0]) }.getOrNull() ?: continue
            for (name in fields.drop(1)) map.getOrPut(name.lowercase()) { ArrayList() } += address
        }
        return map
    }

    /** The reply to one query: its question, and the A records of a known name or NXDOMAIN. */
    private fun answer(query: ByteArray): ByteArray? {
        if (query.size < 12 || query[2].toInt() and 0x80 != 0) return null
        var i = 12
        val labels = ArrayList<String>()
        while (i < query.size && query[i].toInt() != 0) {
            val n = query[i].toInt() and 0xff
            if (n > 63 || i + 1 + n > query.size) return null
            labels += String(query, i + 1, n, Charsets.US_ASCII)
            i += n + 1
        }
        if (i + 5 > query.size) return null
        val type = (query[i + 1].toInt() and 0xff) shl 8 or (query[i + 2].toInt() and 0xff)
        val questionEnd = i + 5
        val known = hosts()[labels.joinToString(".").lowercase()]
        val records = if (type == 1) known.orEmpty().filterIsInstance<Inet4Address>() else emptyList()
        val out = ByteArrayOutputStream()
        out.write(query, 0, 2)
        out.write(0x80 or (query[2].toInt() and 0x79)) // answer, same opcode and recursion wish
        out.write(0x80 or if (known == null) 3 else 0) // recursion available; NXDOMAIN or no error
        out.write(byteArrayOf(0, 1, 0, records.size.toByte(), 0, 0, 0, 0))
        out.write(query, 12, questionEnd - 12)
        for (address in records) {
            out.write(byteArrayOf(0xc0.toByte(), 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4))
            out.write(address.address)
        }
        return out.toByteArray()
    }
}
