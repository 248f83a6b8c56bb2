// Stands in for an ONVIF IP camera (onvifcamera-jvm's counterpart, for the camera package): the WS-Discovery reply on
// UDP 3702, the SOAP 1.2 operations the library calls (GetSystemDateAndTime, GetHostname, GetServices,
// GetProfiles, GetSnapshotUri, GetStreamUri) and a JPEG snapshot endpoint, guarded by Digest and/or Basic
// 401 challenges. Every reply is computed from the profiles, credentials and image it is given and from the
// request. HTTP listens on 127.0.0.1 only; discovery (multicast) is started only inside a private network
// namespace (README, GUIDE.md Network).
package com.dortano.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.StandardSocketOptions
import java.security.MessageDigest
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import kotlin.concurrent.thread

class OnvifCameraStandIn(
    private val username: String,
    private val password: String,
    private val profiles: List<Profile>,
    private val image: ByteArray,
    /** The challenges a request without valid credentials gets, in order: "Digest", "Basic". */
    private val challenges: List<String> = listOf("Digest"),
    val hostname: String = "standin-cam",
    val endpoint: String = "urn:uuid:${UUID.randomUUID()}",
) : AutoCloseable {
    /** A media profile; [snapshot] false makes GetSnapshotUri answer a SOAP fault for it. */
    data class Profile(val token: String, val name: String, val encoding: String, val snapshot: Boolean = true)

    private val realm = "$hostname-onvif"
    private val nonce = UUID.randomUUID().toString().replace("-", "")
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var discovery: MulticastSocket? = null

    val port: Int get() = server.address.port
    val deviceUrl: String get() = "http://127.0.0.1:$port/onvif/device_service"

    fun start(): OnvifCameraStandIn {
        // Every path comes to handle, so the media operations are also answered at the
        // device_service address, and the media2_service address returned by GetServices is
        // answered the same way as any other path.
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    /** Answers WS-Discovery probes; call only inside a private network namespace. */
    fun startDiscovery(): OnvifCameraStandIn {
        val group = InetAddress.getByName(GROUP)
        val lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress())
        val socket = MulticastSocket(DISCOVERY_PORT)
        socket.setOption(StandardSocketOptions.IP_MULTICAST_IF, lo)
        socket.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, true)
        socket.joinGroup(InetSocketAddress(group, 0), lo)
        discovery = socket
        thread(isDaemon = true, name = "onvif-standin-discovery") {
            val buffer = ByteArray(65536)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (_: Exception) {
                    break
                }
                val text = String(packet.data, 0, packet.length)
                if ("Probe" !in text || "ProbeMatches" in text) continue
                val reply = probeMatches(tag(text, "MessageID")).toByteArray()
                // To the group, not unicast: the probe's sender shows up as 0.0.0.0:3702.
                socket.send(DatagramPacket(reply, reply.size, group, DISCOVERY_PORT))
            }
        }
        return this
    }

    override fun close() {
        discovery?.close()
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host")?.substringBeforeLast(':') ?: "127.0.0.1"
        if (exchange.requestMethod == "GET" && exchange.requestURI.path == "/snapshot.jpg") {
            val token = exchange.requestURI.query?.substringAfter("profile=")
            return when {
                !authorized(exchange) -> challenge(exchange)
                profiles.none { it.token == token && it.snapshot } -> exchange.sendResponseHeaders(404, -1)
                else -> send(exchange, 200, "image/jpeg", image)
            }
        }
        val body = exchange.requestBody.readBytes().decodeToString()
        val operation = Regex("""Body>\s*<(?:[\w-]+:)?(\w+)""").find(body)?.groupValues?.get(1)
        // The time and the hostname are read before any credentials are known, as real cameras allow.
        if (operation != "GetSystemDateAndTime" && operation != "GetHostname" && !authorized(exchange)) {
            return challenge(exchange)
        }
        val profile = profiles.firstOrNull { it.token == tag(body, "ProfileToken") }
        // Only ProfileToken is read from a request. GetServices leaves out capabilities even when
        // IncludeCapability is true. GetStreamUri always gives an RTSP address on port 554,
        // whatever stream setup is asked for. GetSystemDateAndTime sends no DaylightSavings,
        // TimeZone or LocalDateTime element, although the ONVIF schema requires DaylightSavings.
        val reply = when (operation) {
            "GetSystemDateAndTime" -> OffsetDateTime.now(ZoneOffset.UTC).let { now ->
                "<tds:GetSystemDateAndTimeResponse><tds:SystemDateAndTime><tt:DateTimeType>Manual</tt:DateTimeType>" +
                    "<tt:UTCDateTime><tt:Time><tt:Hour>${now.hour}</tt:Hour><tt:Minute>${now.minute}</tt:Minute>" +
                    "<tt:Second>${now.second}</tt:Second></tt:Time><tt:Date><tt:Year>${now.year}</tt:Year>" +
                    "<tt:Month>${now.monthValue}</tt:Month><tt:Day>${now.dayOfMonth}</tt:Day></tt:Date>" +
                    "</tt:UTCDateTime></tds:SystemDateAndTime></tds:GetSystemDateAndTimeResponse>"
            }
            "GetHostname" -> "<tds:GetHostnameResponse><tds:HostnameInformation><tt:FromDHCP>false</tt:FromDHCP>" +
                "<tt:Name>$hostname</tt:Name></tds:HostnameInformation></tds:GetHostnameResponse>"
            "GetServices" -> "<tds:GetServicesResponse>" +
                service("http://www.onvif.org/ver10/device/wsdl", "http://$host:$port/onvif/device_service") +
                service("http://www.onvif.org/ver20/media/wsdl", "http://$host:$port/onvif/media2_service") +
                "</tds:GetServicesResponse>"
            "GetProfiles" -> profiles.joinToString("", "<trt:GetProfilesResponse>", "</trt:GetProfilesResponse>") {
                "<trt:Profiles token=\"${it.token}\" fixed=\"true\"><tt:Name>${it.name}</tt:Name>" +
                    "<tt:VideoEncoderConfiguration token=\"enc_${it.token}\"><tt:Name>enc_${it.token}</tt:Name>" +
                    "<tt:Encoding>${it.encoding}</tt:Encoding></tt:VideoEncoderConfiguration></trt:Profiles>"
            }
            "GetSnapshotUri" -> if (profile?.snapshot == true) {
                "<tr2:GetSnapshotUriResponse><tr2:Uri>http://$host:$port/snapshot.jpg?profile=${profile.token}</tr2:Uri>" +
                    "</tr2:GetSnapshotUriResponse>"
            } else null
            "GetStreamUri" -> profile?.let {
                "<tr2:GetStreamUriResponse><tr2:Uri>rtsp://$host:554/${it.token}</tr2:Uri></tr2:GetStreamUriResponse>"
            }
            else -> null
        }
        if (reply == null) {
            val fault = "<s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en\">" +
                "$operation not possible for ${tag(body, "ProfileToken")}</s:Text></s:Reason></s:Fault>"
            send(exchange, 500, SOAP, envelope(fault).toByteArray())
        } else {
            send(exchange, 200, SOAP, envelope(reply).toByteArray())
        }
    }

    private fun authorized(exchange: HttpExchange): Boolean {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: return false
        val scheme = header.substringBefore(' ')
        if (challenges.none { it.equals(scheme, ignoreCase = true) }) return false
        if (scheme.equals("Basic", ignoreCase = true)) {
            return String(Base64.getDecoder().decode(header.substringAfter(' ').trim())) == "$username:$password"
        }
        val params = Regex("""(\w+)=(?:"([^"]*)"|([^,\s]+))""").findAll(header.substringAfter(' '))
            .associate { it.groupValues[1] to it.groupValues[2].ifEmpty { it.groupValues[3] } }
        if (params["username"] != username || params["nonce"] != nonce || params["realm"] != realm) return false
        val ha1 = md5("$username:$realm:$password")
        val ha2 = md5("${exchange.requestMethod}:${params["uri"]}")
        // The response is always checked in the qop form. A client that sends no qop computes
        // md5(HA1:nonce:HA2) as RFC 2617 allows, and that response does not match here. The nc
        // value is never checked for growth, so the same Authorization header is accepted every
        // time.
        return params["response"] == md5("$ha1:$nonce:${params["nc"]}:${params["cnonce"]}:${params["qop"]}:$ha2")
    }

    private fun challenge(exchange: HttpExchange) {
        challenges.forEach {
            exchange.responseHeaders.add(
                "WWW-Authenticate",
                if (it == "Digest") "Digest realm=\"$realm\", qop=\"auth\", nonce=\"$nonce\", algorithm=MD5"
                else "Basic realm=\"$realm\"",
            )
        }
        exchange.sendResponseHeaders(401, -1)
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun service(namespace: String, address: String) =
        "<tds:Service><tds:Namespace>$namespace</tds:Namespace><tds:XAddr>$address</tds:XAddr>" +
            "<tds:Version><tt:Major>2</tt:Major><tt:Minor>0</tt:Minor></tds:Version></tds:Service>"

    private fun probeMatches(relatesTo: String?) =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"$SOAP_NS\" " +
            "xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" " +
            "xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" " +
            "xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\"><s:Header>" +
            "<a:MessageID>urn:uuid:${UUID.randomUUID()}</a:MessageID><a:RelatesTo>$relatesTo</a:RelatesTo>" +
            "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</a:Action></s:Header>" +
            "<s:Body><d:ProbeMatches><d:ProbeMatch><a:EndpointReference><a:Address>$endpoint</a:Address>" +
            "</a:EndpointReference><d:Types>dn:NetworkVideoTransmitter</d:Types>" +
            "<d:Scopes>onvif://www.onvif.org/name/$hostname</d:Scopes><d:XAddrs>$deviceUrl</d:XAddrs>" +
            "<d:MetadataVersion>1</d:MetadataVersion></d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>"

    private fun envelope(body: String) =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"$SOAP_NS\" " +
            "xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" xmlns:tt=\"http://www.onvif.org/ver10/schema\" " +
            "xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\" xmlns:tr2=\"http://www.onvif.org/ver20/media/wsdl\">" +
            "<s:Body>$body</s:Body></s:Envelope>"

    private fun tag(xml: String, name: String) =
        Regex("""<(?:[\w-]+:)?$name(?:\s[^>]*)?>([^<]*)<""").find(xml)?.groupValues?.get(1)

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private companion object {
        const val GROUP = "239.255.255.250"
        const val DISCOVERY_PORT = 3702
        const val SOAP = "application/soap+xml; charset=utf-8"
        const val SOAP_NS = "http://www.w3.org/2003/05/soap-envelope"
    }
}
