/*
 * Native layer behind com.velnovo.mp3editor.core.Mp3Editor: splits through Debian's
 * libmp3splt and joins by running Debian's mp3wrap program.
 */
#include <fcntl.h>
#include <jni.h>
#include <limits.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#include "mp3splt.h"

extern char **environ;

static splt_state *state = NULL;
static int pointsLeft = 0;

static char **wrapArgs = NULL;
static int wrapArgCount = 0;
static int wrapArgNext = 2;

struct progress_target {
	JNIEnv *env;
	jobject activity;
	jmethodID method;
};

static char *copy_string(JNIEnv *env, jstring str) {
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, str, chars);
	return copy;
}

static void call_with_line(JNIEnv *env, jobject obj, jmethodID method, const char *line) {
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, obj, method, text);
	(*env)->DeleteLocalRef(env, text);
}

JNIEXPORT void JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1Initialize(JNIEnv *env, jobject obj) {
	if (state != NULL)
		mp3splt_free_state(state);
	state = mp3splt_new_state(NULL);
	mp3splt_find_plugins(state);
}

JNIEXPORT void JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1SetInputFile(JNIEnv *env, jobject obj, jstring fileName) {
	char *path = copy_string(env, fileName);
	mp3splt_set_filename_to_split(state, path);
	free(path);
}

JNIEXPORT void JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1SetOutputDir(JNIEnv *env, jobject obj, jstring outputDir) {
	char *path = copy_string(env, outputDir);
	mp3splt_set_path_of_split(state, path);
	free(path);
}

static jint int_field(JNIEnv *env, jobject options, const char *name) {
	jclass cls = (*env)->GetObjectClass(env, options);
	return (*env)->GetIntField(env, options, (*env)->GetFieldID(env, cls, name, "I"));
}

static jfloat float_field(JNIEnv *env, jobject options, const char *name) {
	jclass cls = (*env)->GetObjectClass(env, options);
	return (*env)->GetFloatField(env, options, (*env)->GetFieldID(env, cls, name, "F"));
}

JNIEXPORT void JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1SetSplitOptions(JNIEnv *env, jobject obj, jobject options) {
	/* SplitOptions modes NORMAL, EQUAL, TIME and AUTO, in that order */
	static const int modes[] = { SPLT_OPTION_NORMAL_MODE, SPLT_OPTION_LENGTH_MODE,
		SPLT_OPTION_TIME_MODE, SPLT_OPTION_SILENCE_MODE };
	int mode = int_field(env, options, "SpltOpt_SplitMode");

	mp3splt_set_int_option(state, SPLT_OPT_SPLIT_MODE, modes[mode]);
	switch (mode) {
	case 0:
		/* each split point names the piece that starts at it */
		mp3splt_set_int_option(state, SPLT_OPT_OUTPUT_FILENAMES, SPLT_OUTPUT_CUSTOM);
		break;
	case 1:
		mp3splt_set_int_option(state, SPLT_OPT_LENGTH_SPLIT_FILE_NUMBER,
				int_field(env, options, "SpltOpt_LengthSplitFileNumber"));
		break;
	case 2:
		mp3splt_set_long_option(state, SPLT_OPT_SPLIT_TIME,
				100L * int_field(env, options, "SpltOpt_SplitTime"));
		break;
	case 3:
		mp3splt_set_float_option(state, SPLT_OPT_PARAM_THRESHOLD,
				float_field(env, options, "SpltOpt_ParamThreshold"));
		mp3splt_set_float_option(state, SPLT_OPT_PARAM_OFFSET,
				float_field(env, options, "SpltOpt_ParamOffset"));
		mp3splt_set_int_option(state, SPLT_OPT_PARAM_NUMBER_TRACKS,
				int_field(env, options, "SpltOpt_ParamNubmerTracks"));
		mp3splt_set_float_option(state, SPLT_OPT_PARAM_MIN_LENGTH,
				float_field(env, options, "SpltOpt_ParamMinLength"));
		mp3splt_set_int_option(state, SPLT_OPT_PARAM_REMOVE_SILENCE,
				int_field(env, options, "SpltOpt_ParamRemoveSilence"));
		break;
	}
	/* the app counts seconds, libmp3splt hundredths */
	mp3splt_set_long_option(state, SPLT_OPT_OVERLAP_TIME,
			100L * int_field(env, options, "SpltOpt_OverlapTime"));
}

JNIEXPORT void JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1SetPointsCount(JNIEnv *env, jobject obj, jint pointCount) {
	pointsLeft = pointCount;
}

JNIEXPORT void JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1AddSplitPoint(JNIEnv *env, jobject obj, jstring fileName, jlong pointOfTime) {
	char *name = copy_string(env, fileName);
	splt_point *point = mp3splt_point_new(pointOfTime, NULL);
	mp3splt_point_set_name(point, name);
	mp3splt_append_splitpoint(state, point);
	free(name);
	/* after the last point its piece runs to the end of the file */
	if (--pointsLeft == 0)
		mp3splt_append_splitpoint(state, mp3splt_point_new(LONG_MAX, NULL));
}

static void split_progress(splt_progress *p_bar, void *data) {
	struct progress_target *target = data;
	JNIEnv *env = target->env;
	char *file = mp3splt_progress_get_filename_shorted(p_bar);
	jstring progFile = (*env)->NewStringUTF(env, file ? file : "");

	(*env)->CallVoidMethod(env, target->activity, target->method,
			mp3splt_progress_get_type(p_bar), progFile,
			mp3splt_progress_get_percent_progress(p_bar),
			mp3splt_progress_get_current_split(p_bar),
			mp3splt_progress_get_max_splits(p_bar));
	(*env)->DeleteLocalRef(env, progFile);
	free(file);
}

JNIEXPORT jstring JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1SplitFile(JNIEnv *env, jobject obj, jobject splitProgress) {
	struct progress_target target = { env, splitProgress,
		(*env)->GetMethodID(env, (*env)->GetObjectClass(env, splitProgress),
				"putProgressBar", "(ILjava/lang/String;FII)V") };
	splt_code result;
	char *message;
	jstring text;

	mp3splt_set_progress_function(state, split_progress, &target);
	result = mp3splt_split(state);
	mp3splt_set_progress_function(state, NULL, NULL);

	message = mp3splt_get_strerror(state, result);
	text = (*env)->NewStringUTF(env, message ? message : "");
	free(message);
	return text;
}

JNIEXPORT void JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1SetWrapFileCount(JNIEnv *env, jobject obj, jint fileCount) {
	int i;

	for (i = 0; i < wrapArgCount; i++)
		free(wrapArgs[i]);
	free(wrapArgs);
	/* [mp3wrap, output, input1, input2, ...] and the closing NULL */
	wrapArgs = calloc(fileCount + 1, sizeof(char *));
	wrapArgCount = fileCount;
	wrapArgs[0] = strdup("mp3wrap");
	wrapArgNext = 2;
}

JNIEXPORT void JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1SetWrapFile(JNIEnv *env, jobject obj, jstring filePath) {
	wrapArgs[wrapArgNext++] = copy_string(env, filePath);
}

/* Hands each line to putProgressBar; keeps the line that names the file made, else the last one. */
static void read_lines(JNIEnv *env, jobject wrapProgress, jmethodID method, int fd, char *kept, size_t size) {
	FILE *stream = fdopen(fd, "r");
	char *line = NULL;
	size_t capacity = 0;

	while (getline(&line, &capacity, stream) != -1) {
		line[strcspn(line, "\r\n")] = '\0';
		if (line[0] == '\0')
			continue;
		call_with_line(env, wrapProgress, method, line);
		if (strstr(kept, " has been created") == NULL)
			snprintf(kept, size, "%s", line);
	}
	free(line);
	fclose(stream);
}

JNIEXPORT jstring JNICALL Java_com_velnovo_mp3editor_core_Mp3Editor_native_1WrapFile(JNIEnv *env, jobject obj, jstring wrapFileName, jobject wrapProgress) {
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, wrapProgress),
			"putProgressBar", "(Ljava/lang/String;)V");
	posix_spawn_file_actions_t actions;
	char output[2048] = "", error[2048] = "", message[4200];
	int outPipe[2], errPipe[2], status = -1;
	pid_t pid;

	free(wrapArgs[1]);
	wrapArgs[1] = copy_string(env, wrapFileName);

	if (pipe(outPipe) != 0 || pipe(errPipe) != 0)
		return (*env)->NewStringUTF(env, "Wrap failed: no pipe to mp3wrap");
	/* mp3wrap asks on stdin before it overwrites a file: it reads no answer and stops */
	posix_spawn_file_actions_init(&actions);
	posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
	posix_spawn_file_actions_adddup2(&actions, outPipe[1], 1);
	posix_spawn_file_actions_adddup2(&actions, errPipe[1], 2);
	posix_spawn_file_actions_addclose(&actions, outPipe[0]);
	posix_spawn_file_actions_addclose(&actions, errPipe[0]);
	if (posix_spawnp(&pid, "mp3wrap", &actions, NULL, wrapArgs, environ) != 0) {
		pid = -1;
		snprintf(error, sizeof(error), "mp3wrap could not be started");
	}
	posix_spawn_file_actions_destroy(&actions);
	close(outPipe[1]);
	close(errPipe[1]);

	/* mp3wrap writes little to stderr, so it cannot block while stdout is read first */
	read_lines(env, wrapProgress, method, outPipe[0], output, sizeof(output));
	read_lines(env, wrapProgress, method, errPipe[0], error, sizeof(error));
	if (pid != -1)
		waitpid(pid, &status, 0);

	if (WIFEXITED(status) && WEXITSTATUS(status) == 0)
		return (*env)->NewStringUTF(env, output);
	snprintf(message, sizeof(message), "Wrap failed: %s", error[0] ? error : output);
	return (*env)->NewStringUTF(env, message);
}
