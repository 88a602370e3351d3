/*
 * OkHttp calls lookup for each host it connects to; the result or exception is exactly that of
 * Dns.SYSTEM.
 */
package network

import okhttp3.Dns
import java.net.InetAddress

/** Resolves through the system resolver, which follows the VPN's DNS while it runs. */
class VpnDnsResolver : Dns {
    override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
}
