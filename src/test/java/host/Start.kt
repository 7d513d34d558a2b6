// The start command's program (tools/start.sh): the stand-in server, then the app from its launcher under
// Robolectric, driven by the console's steps (one a line, from the file named by -Dsteps, else from stdin).
package host

import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        StandInServer.start().use { server ->
            val console = Console(System.out, server, keepGoing = true)
            val steps = System.getProperty("steps")?.takeIf { it.isNotEmpty() }
            val reader = if (steps != null) File(steps).bufferedReader() else System.`in`.bufferedReader()
            var started = false
            reader.useLines { lines ->
                lines.forEach {
                    // the server's other side may be set up before the app opens: leading "server ..." steps
                    if (!started && !it.trim().let { s -> s.isEmpty() || s.startsWith("#") || s.startsWith("server ") }) {
                        console.start()
                        started = true
                    }
                    console.step(it)
                }
            }
            if (!started) console.start()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
