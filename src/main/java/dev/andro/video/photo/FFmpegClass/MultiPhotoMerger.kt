/*
 * Builds and runs an FFmpeg command that lays several timed sticker images over one video and
 * writes the result to a chosen output file. A caller gets an instance from with(), sets the input
 * file, callback, output path and output name through the chained setters, then calls merger().
 * merger() checks the input, resolves the output file and splits two native command templates on
 * commas. It then passes the pieces to ffmpegcommand(), which adds one input for each entry of
 * Constant.photostickerlist and builds a single filter expression that chains those inputs. The
 * FFmpeg response handler reports progress, success or failure to the callback.
 */
package dev.andro.video.photo.FFmpegClass

import android.content.Context
import android.util.Log

import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.utils.Constant

import java.io.File
import java.io.IOException

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg

/**
 * The constructor is private, so instances come only from with().
 */
class MultiPhotoMerger private constructor(context: Context) {

    private val context: Context = context
    /**
     * Assigned in merger() before the command is built; ffmpegcommand() and the handler callbacks
     * read it, so it is only valid after merger() has reached that point.
     */
    private lateinit var outputLocation: File
    private var video: File? = null
    /**
     * Every result and failure path dereferences this with !!, including the input checks, so
     * setCallback must be called before merger().
     */
    private var callback: FFMpegCallback? = null
    private var ss = 0
    private var outputPath: String = ""
    private var outputFileName: String = ""

    fun setFile(originalFiles: File): MultiPhotoMerger {
        this.video = originalFiles
        return this
    }

    fun setCallback(callback: FFMpegCallback): MultiPhotoMerger {
        this.callback = callback
        return this
    }

    fun setOutputPath(output: String): MultiPhotoMerger {
        this.outputPath = output
        return this
    }

    fun setOutputFileName(output: String): MultiPhotoMerger {
        this.outputFileName = output
        return this
    }

    /**
     * Failed input checks are reported through the callback and return before any command is
     * built; otherwise the call passes the command to FFmpeg and the outcome arrives through the
     * handler.
     */
    fun merger() {
        if (video == null || !video!!.exists()) {
            callback!!.onFailure(IOException("File not exists"))
            return
        }

        if (!video!!.canRead()) {
            callback!!.onFailure(IOException("Can't read the file. Missing permission?"))
            return
        }
        outputLocation = Constant.getConvertedFile(outputPath, outputFileName)
        // Each template becomes a list of comma-separated tokens; ffmpegcommand() strips double
        // quotes from every token it uses.
        val mergeCommandarray = mergeCommand().split(",")
        val overlayCommandarray = overlayCommand().split(",")
        val command: Array<String> = ffmpegcommand(mergeCommandarray, overlayCommandarray)
        FFmpeg.getInstance(context).execute(command, object : ExecuteBinaryResponseHandler() {
            override fun onStart() {
                Log.d("FFMPEG:", "on start")
            }

            override fun onFinish() {
                Log.d("FFMPEG:", "on finish")
                callback!!.onFinish()
            }

            override fun onSuccess(message: String?) {
                Log.d("FFMPEG:", message)
                // Registers the new file with the media scanner before handing it to the callback
                // as TYPE_VIDEO.
                Constant.notifyMediaScannerService(
                    context,
                    outputLocation.path
                )
                Constant.resetExternalStorageMedia(context)
                callback!!.onSuccess(
                    outputLocation,
                    Constant.TYPE_VIDEO
                )
            }

            override fun onProgress(message: String?) {
                Log.d("FFMPEG:", message)
                callback!!.onProgress(message!!)
            }

            override fun onFailure(message: String?) {
                Log.d("FFMPEG:", message)
                // Removes any partly written output before the failure is reported, so a failed
                // run leaves no file at outputLocation.
                if (outputLocation.exists()) {
                    outputLocation.delete()
                }
                callback!!.onFailure(IOException(message))
            }
        })
    }

    /**
     * Arguments come out as token 0 and the video path, then token 0 and a PNG path for each
     * sticker, then token 1, the filter expression, tokens 2 to 7 and the output path.
     * commandarray therefore needs at least eight tokens, and overlayarray needs index 3, plus
     * index 4 when there are two or more stickers. With an empty sticker list, no sticker inputs
     * are added and the filter argument is "".
     */
    private fun ffmpegcommand(commandarray: List<String>, overlayarray: List<String>): Array<String> {
        val res: MutableList<String> = ArrayList()
        res.add(commandarray[0].replace("\"", ""))
        res.add(video!!.path)

        // One extra input per sticker, chained together in a single filter expression
        var photooverlay = ""
        var ss_start: Int
        var ss_end: Int
        for (i in Constant.photostickerlist.indices) {
            // Whole seconds from the start of the video, so 75000 ms becomes 75.
            ss_start = (Constant.photostickerlist[i].start_time / 1000)
            ss_end = (Constant.photostickerlist[i].end_time / 1000)
            res.add(commandarray[0].replace("\"", ""))
            // Sticker i is read at the same index as photostickerlist, so stickerPngPaths needs
            // at least as many entries as the list.
            res.add(Constant.stickerPngPaths[i])
            // The last sticker closes the chain with "')" and no output label, then the loop
            // breaks. With one sticker this is the only branch that runs, so, as the first link,
            // it starts with overlayarray[2] ("[0]") like the i == 0 branch below; later links
            // start with overlayarray[0] ("[v").
            if (i == Constant.photostickerlist.size - 1) {
                // Link i names inputs i and i+1 and its time window. For example, a sticker at
                // 5000 to 12000 ms adds ",5,12)'" here.
                photooverlay = photooverlay + (if (i == 0) overlayarray[2] else overlayarray[0]).replace("\"", "") + i + overlayarray[1].replace(
                    "\"",
                    ""
                ) + overlayarray[2].replace("\"", "") + (i + 1) + overlayarray[1].replace(
                    "\"",
                    ""
                ) + overlayarray[3].replace(
                    "\"",
                    ""
                ) + "," + ss_start + "," + ss_end + ")'"
                break
            }
            // Non-final links end with overlayarray[4], i+1 and "];", and the next link begins
            // with overlayarray[0] and that same number. For two stickers, link 0 writes label 1,
            // and link 1 starts from 1 and reads inputs 1 and 2.
            photooverlay = if (i == 0) {
                photooverlay + overlayarray[2].replace(
                    "\"",
                    ""
                ) + i + overlayarray[1].replace("\"","") + overlayarray[2].replace("\"", "") + (i + 1) + overlayarray[1].replace(
                    "\"",
                    ""
                ) + overlayarray[3].replace(
                    "\"",
                    ""
                ) + "," + ss_start + "," + ss_end + overlayarray[4].replace("\"", "") + (i + 1) + "];"
            } else {
                photooverlay + overlayarray[0].replace(
                    "\"",
                    ""
                ) + i + overlayarray[1].replace("\"","") + overlayarray[2].replace("\"", "") + (i + 1) + overlayarray[1].replace(
                    "\"",
                    ""
                ) + overlayarray[3].replace("\"", "") + "," + ss_start + "," + ss_end + overlayarray[4].replace("\"", "") + (i + 1) + "];"
            }
        }

        // The filter expression is added as one argument after splitting, so the commas it
        // contains do not divide it.
        res.add(commandarray[1].replace("\"", ""))

        res.add(photooverlay)

        res.add(commandarray[2].replace("\"", ""))
        res.add(commandarray[3].replace("\"", ""))
        res.add(commandarray[4].replace("\"", ""))
        res.add(commandarray[5].replace("\"", ""))
        res.add(commandarray[6].replace("\"", ""))
        res.add(commandarray[7].replace("\"", ""))
        res.add(outputLocation.path)
        return res.toTypedArray()
    }

    /**
     * Both templates come from the native library loaded in the companion init block.
     */
    external fun mergeCommand(): String
    external fun overlayCommand(): String

    companion object {

        val TAG: String = "MultiPhotoMerger"

        init {
            // Loads the native library that supplies the command templates.
            System.loadLibrary("native-lib")
        }
        /**
         * Each call returns a new instance with its own settings; the sticker data is read from
         * Constant when merger() runs.
         */
        fun with(context: Context): MultiPhotoMerger {
            return MultiPhotoMerger(context)
        }
    }

}
