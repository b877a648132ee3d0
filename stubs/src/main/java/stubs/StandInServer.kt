// Shared part of the two server stand-ins (ManagementServer, TerminalServer): an HTTP server on 127.0.0.1.
package stubs

import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * 127.0.0.1 上的 HTTP 服务（OkHttp MockWebServer，每个请求交给 handle 计算应答）；
 * port 为 0 时使用空闲端口，start() 之后读 port
 */
abstract class StandInServer(private val requestedPort: Int) {
    private val server = MockWebServer()

    val port: Int
        get() = server.port

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), requestedPort)
    }

    fun stop() {
        server.shutdown()
    }

    protected abstract fun handle(request: RecordedRequest): MockResponse
}
