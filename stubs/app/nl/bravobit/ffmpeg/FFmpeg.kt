// Replacement for the bravobit FFmpeg-Android library (not served by the registry, and its binaries
// are Android's): runs the machine's own `ffmpeg` (found on PATH) with the caller's arguments on a
// worker thread and posts the handler's callbacks to the main looper.
package nl.bravobit.ffmpeg

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File

class FFmpeg private constructor() {

    /**
     * Runs `ffmpeg <cmd...>` exactly as given (nothing is added; stdin is /dev/null, so ffmpeg never
     * waits on a question). Callbacks, in order on the main looper: onStart, onProgress for each
     * output line, onSuccess(output) when the exit code is 0 else onFailure(output), onFinish.
     */
    fun execute(cmd: Array<String>, handler: ExecuteBinaryResponseHandler) {
        val mainHandler = Handler(Looper.getMainLooper())
        val worker = Thread({
            mainHandler.post { handler.onStart() }
            val output = StringBuilder()
            var exitCode = -1
            try {
                val command = ArrayList<String>(cmd.size + 1)
                command.add(findBinary() ?: BINARY)
                command.addAll(cmd)
                val process = ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(File("/dev/null")))
                    .start()
                process.inputStream.bufferedReader().use { reader ->
                    while (true) {
                        val line = reader.readLine() ?: break
                        output.append(line).append('\n')
                        mainHandler.post { handler.onProgress(line) }
                    }
                }
                exitCode = process.waitFor()
            } catch (e: Exception) {
                output.append(e.toString()).append('\n')
            }
            val message = output.toString()
            val success = exitCode == 0
            mainHandler.post {
                if (success) handler.onSuccess(message) else handler.onFailure(message)
                handler.onFinish()
            }
        }, "ffmpeg")
        worker.start()
    }

    private fun findBinary(): String? {
        val path = System.getenv("PATH") ?: return null
        for (dir in path.split(File.pathSeparatorChar)) {
            if (dir.isEmpty()) continue
            val file = File(dir, BINARY)
            if (file.isFile && file.canExecute()) return file.path
        }
        return null
    }

    companion object {
        private const val BINARY = "ffmpeg"
        private val INSTANCE = FFmpeg()

        @JvmStatic
        fun getInstance(context: Context): FFmpeg = INSTANCE
    }
}
