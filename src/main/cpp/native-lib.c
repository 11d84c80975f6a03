/*
 * FFmpeg argument templates for the photo mergers. Each one is a list of double-quoted pieces
 * joined by commas; the callers split on the commas and strip the quotes, so no piece may hold a
 * comma of its own (the times and commas of between(t,start,end) are added by the caller).
 */
#include <jni.h>

/*
 * MultiPhotoMerger: [0] goes before every input, [1] comes before the filter, [2]..[7] after it.
 * Gives: -i video -i sticker0.png ... -filter_complex <chain> -c:v libx264 -preset ultrafast
 * -c:a copy output
 */
JNIEXPORT jstring JNICALL
Java_dev_andro_video_photo_FFmpegClass_MultiPhotoMerger_mergeCommand(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "\"-i\",\"-filter_complex\",\"-c:v\",\"libx264\",\"-preset\",\"ultrafast\",\"-c:a\",\"copy\"");
}

/*
 * MultiPhotoMerger: pieces of one overlay link, "[v", "]", "[", "overlay=0:0:enable='between(t",
 * ")'[v". Two photos give
 * [0][1]overlay=0:0:enable='between(t,0,5)'[v1];[v1][2]overlay=0:0:enable='between(t,5,10)'
 */
JNIEXPORT jstring JNICALL
Java_dev_andro_video_photo_FFmpegClass_MultiPhotoMerger_overlayCommand(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "\"[v\",\"]\",\"[\",\"overlay=0:0:enable='between(t\",\")'[v\"");
}

/*
 * SinglePhotoMerger: -i video -i image.png -filter_complex overlay=0:0 -c:a copy output, the
 * image over the whole video.
 */
JNIEXPORT jstring JNICALL
Java_dev_andro_video_photo_FFmpegClass_SinglePhotoMerger_singlephotooverlayCommand(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "\"-i\",\"-filter_complex\",\"overlay=0:0\",\"-c:a\",\"copy\"");
}
