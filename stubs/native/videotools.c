/*
 * Stand-in for the editor's own native engine (libffmpeg and libffmpegv6), which can't be had.
 * One source gives both libraries the JNI functions of their class: the build compiles it once
 * with -DJNI_CLASS=VideoTools and once with -DJNI_CLASS=VideoToolsv6. The media work is handed
 * on to FFmpeg's libraries (libavformat, libavcodec, libswscale, libavutil). Filters are not
 * rebuilt, and the trial count grants no trial.
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswscale/swscale.h>

#define JNI_NAME2(cls, name) Java_org_melvetor_danmaku_player_##cls##_##name
#define JNI_NAME(cls, name) JNI_NAME2(cls, name)
#define JNI_FN(type, name) JNIEXPORT type JNICALL JNI_NAME(JNI_CLASS, name)

static const AVRational MS = {1, 1000};

/* What the last getVideoInfo read, for getVideoWidth, getVideoHeight, getBitrate, getFramerate. */
static int video_width, video_height, video_bitrate, video_framerate;
static int fx_mode;
static volatile int trim_progress, trim_stop;

static AVFormatContext *open_input(JNIEnv *env, jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	AVFormatContext *fmt = NULL;
	if (avformat_open_input(&fmt, path, NULL, NULL) < 0)
		fmt = NULL;
	else if (avformat_find_stream_info(fmt, NULL) < 0)
		avformat_close_input(&fmt);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return fmt;
}

/* Bitmap.setPixels(pixels, 0, w, 0, 0, w, h) */
static void set_pixels(JNIEnv *env, jobject bitmap, jintArray pixels, jint w, jint h)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID method = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, method, pixels, 0, w, 0, 0, w, h);
}

static AVFrame *decode_first_frame(AVFormatContext *fmt, int index)
{
	AVStream *st = fmt->streams[index];
	const AVCodec *codec = avcodec_find_decoder(st->codecpar->codec_id);
	AVCodecContext *dec = codec ? avcodec_alloc_context3(codec) : NULL;
	AVFrame *frame = av_frame_alloc();
	AVPacket *pkt = av_packet_alloc();
	int got = 0;
	if (dec && avcodec_parameters_to_context(dec, st->codecpar) >= 0
			&& avcodec_open2(dec, codec, NULL) >= 0) {
		while (!got && av_read_frame(fmt, pkt) >= 0) {
			if (pkt->stream_index == index && avcodec_send_packet(dec, pkt) >= 0)
				got = avcodec_receive_frame(dec, frame) >= 0;
			av_packet_unref(pkt);
		}
		if (!got && avcodec_send_packet(dec, NULL) >= 0)
			got = avcodec_receive_frame(dec, frame) >= 0;
	}
	av_packet_free(&pkt);
	avcodec_free_context(&dec);
	if (!got)
		av_frame_free(&frame);
	return frame;
}

JNI_FN(jint, getVideoWidth)(JNIEnv *env, jclass cls) { return video_width; }

JNI_FN(jint, getVideoHeight)(JNIEnv *env, jclass cls) { return video_height; }

JNI_FN(jint, getBitrate)(JNIEnv *env, jclass cls) { return video_bitrate; }

JNI_FN(jint, getFramerate)(JNIEnv *env, jclass cls) { return video_framerate; }

JNI_FN(jintArray, getVideoRealWidthHeight)(JNIEnv *env, jclass cls, jstring path)
{
	AVFormatContext *fmt = open_input(env, path);
	if (!fmt)
		return NULL;
	int index = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
	jintArray result = NULL;
	if (index >= 0) {
		jint wh[2] = {fmt->streams[index]->codecpar->width, fmt->streams[index]->codecpar->height};
		result = (*env)->NewIntArray(env, 2);
		(*env)->SetIntArrayRegion(env, result, 0, 2, wh);
	}
	avformat_close_input(&fmt);
	return result;
}

/* Returns the duration in ms; -1 when the file can't be opened, -2 when it holds no video,
 * -3 when no frame decodes. */
JNI_FN(jint, getVideoInfo)(JNIEnv *env, jclass cls, jint tw, jint th, jstring path, jobject bitmap)
{
	AVFormatContext *fmt = open_input(env, path);
	if (!fmt)
		return -1;
	int index = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
	if (index < 0) {
		avformat_close_input(&fmt);
		return -2;
	}
	AVStream *st = fmt->streams[index];
	AVRational rate = av_guess_frame_rate(fmt, st, NULL);
	video_width = st->codecpar->width;
	video_height = st->codecpar->height;
	video_bitrate = (int) fmt->bit_rate;
	video_framerate = rate.den ? (int) (av_q2d(rate) + 0.5) : 0;
	jint duration = fmt->duration == AV_NOPTS_VALUE ? 0 : (jint) (fmt->duration / 1000);

	AVFrame *frame = decode_first_frame(fmt, index);
	avformat_close_input(&fmt);
	if (!frame)
		return -3;
	if (bitmap && tw > 0 && th > 0) {
		jintArray pixels = (*env)->NewIntArray(env, tw * th);
		jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
		uint8_t *dst[4] = {(uint8_t *) argb};
		int dst_stride[4] = {tw * 4};
		/* RGB32 is ARGB in the machine's byte order, as a Java int holds it. */
		struct SwsContext *sws = sws_getContext(frame->width, frame->height, frame->format,
				tw, th, AV_PIX_FMT_RGB32, SWS_BILINEAR, NULL, NULL, NULL);
		sws_scale(sws, (const uint8_t *const *) frame->data, frame->linesize, 0, frame->height,
				dst, dst_stride);
		sws_freeContext(sws);
		(*env)->ReleaseIntArrayElements(env, pixels, argb, 0);
		set_pixels(env, bitmap, pixels, tw, th);
	}
	av_frame_free(&frame);
	return duration;
}

/* Copies [start, end) ms of in_path into out_path without re-encoding. Video starts at its first
 * key frame from start on. Returns 0 when done, -1 on failure, -2 when stopped. */
JNI_FN(jint, startVideoTrim)(JNIEnv *env, jclass cls, jstring in_path, jstring thumb_path,
		jstring out_path, jstring out_path2, jint start, jint end, jint mode, jint audio_only,
		jint exsd)
{
	trim_progress = 0;
	trim_stop = 0;
	if (end <= start)
		return -1;
	AVFormatContext *ifmt = open_input(env, in_path);
	if (!ifmt)
		return -1;
	const char *out = (*env)->GetStringUTFChars(env, out_path, NULL);
	AVFormatContext *ofmt = NULL;
	int ret = avformat_alloc_output_context2(&ofmt, NULL, NULL, out) < 0 ? -1 : 0;
	int n = ifmt->nb_streams, map[n], started[n], done = 0;
	for (int i = 0; i < n && ret == 0; i++) {
		AVCodecParameters *par = ifmt->streams[i]->codecpar;
		map[i] = -1;
		started[i] = 0;
		if (par->codec_type == AVMEDIA_TYPE_AUDIO
				|| (par->codec_type == AVMEDIA_TYPE_VIDEO && audio_only != 1)) {
			AVStream *os = avformat_new_stream(ofmt, NULL);
			avcodec_parameters_copy(os->codecpar, par);
			os->codecpar->codec_tag = 0;
			map[i] = os->index;
		}
	}
	if (ret == 0 && (ofmt->nb_streams == 0
			|| ((ofmt->oformat->flags & AVFMT_NOFILE) == 0
				&& avio_open(&ofmt->pb, out, AVIO_FLAG_WRITE) < 0)
			|| avformat_write_header(ofmt, NULL) < 0))
		ret = -1;
	(*env)->ReleaseStringUTFChars(env, out_path, out);
	if (ret == 0) {
		AVPacket *pkt = av_packet_alloc();
		av_seek_frame(ifmt, -1, av_rescale_q(start, MS, AV_TIME_BASE_Q), AVSEEK_FLAG_BACKWARD);
		while (ret == 0 && !trim_stop && done < (int) ofmt->nb_streams
				&& av_read_frame(ifmt, pkt) >= 0) {
			int i = pkt->stream_index;
			AVStream *is = ifmt->streams[i];
			int64_t ts = pkt->pts != AV_NOPTS_VALUE ? pkt->pts : pkt->dts;
			int64_t ms = av_rescale_q(ts, is->time_base, MS);
			if (map[i] < 0 || ts == AV_NOPTS_VALUE || ms < start || started[i] == 2
					|| (!started[i] && is->codecpar->codec_type == AVMEDIA_TYPE_VIDEO
						&& !(pkt->flags & AV_PKT_FLAG_KEY))) {
				av_packet_unref(pkt);
				continue;
			}
			if (ms >= end) {
				started[i] = 2;
				done++;
				av_packet_unref(pkt);
				continue;
			}
			started[i] = 1;
			int64_t offset = av_rescale_q(start, MS, is->time_base);
			if (pkt->pts != AV_NOPTS_VALUE)
				pkt->pts -= offset;
			if (pkt->dts != AV_NOPTS_VALUE)
				pkt->dts -= offset;
			av_packet_rescale_ts(pkt, is->time_base, ofmt->streams[map[i]]->time_base);
			pkt->stream_index = map[i];
			pkt->pos = -1;
			if (av_interleaved_write_frame(ofmt, pkt) < 0)
				ret = -1;
			trim_progress = (int) ((ms - start) * 100 / (end - start));
		}
		av_packet_free(&pkt);
		if (av_write_trailer(ofmt) < 0)
			ret = -1;
		if (ret == 0 && trim_stop)
			ret = -2;
		if (ret == 0)
			trim_progress = 100;
	}
	if (ofmt && (ofmt->oformat->flags & AVFMT_NOFILE) == 0)
		avio_closep(&ofmt->pb);
	avformat_free_context(ofmt);
	avformat_close_input(&ifmt);
	return ret;
}

JNI_FN(void, stopVideoTrim)(JNIEnv *env, jclass cls) { trim_stop = 1; }

JNI_FN(jint, getTrimProgress)(JNIEnv *env, jclass cls) { return trim_progress; }

JNI_FN(jint, getSplitFileIndex)(JNIEnv *env, jclass cls) { return 0; }

JNI_FN(jint, isMergeSupported)(JNIEnv *env, jclass cls) { return 1; }

/* FFmpeg's codec id of the first audio stream, -1 when there is none. */
JNI_FN(jint, getAudioFormat)(JNIEnv *env, jclass cls, jstring path)
{
	AVFormatContext *fmt = open_input(env, path);
	int codec = -1;
	for (unsigned i = 0; fmt && i < fmt->nb_streams && codec < 0; i++)
		if (fmt->streams[i]->codecpar->codec_type == AVMEDIA_TYPE_AUDIO)
			codec = fmt->streams[i]->codecpar->codec_id;
	avformat_close_input(&fmt);
	return codec;
}

JNI_FN(void, setFXMode)(JNIEnv *env, jclass cls, jint mode) { fx_mode = mode; }

/* The stand-in grants no trial. */
JNI_FN(jint, getTrialCount)(JNIEnv *env, jclass cls) { return 0; }

/* Writes the w x h pixels of in into out; the filter type is not rebuilt. */
JNI_FN(void, convertBitmap)(JNIEnv *env, jclass cls, jintArray in, jobject out, jint w, jint h,
		jint type)
{
	set_pixels(env, out, in, w, h);
}
