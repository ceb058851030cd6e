/*
 * Stand-in header: Debian's libmp3splt (0.9.2) ships its shared library without a header.
 * This declares only the functions, types and constants that src/main/jni/mp3editor.c
 * calls, as the package's documentation (usr/share/doc/libmp3splt/doxygen) gives them.
 * The code behind them is Debian's libmp3splt.so.0.
 */
#ifndef MP3SPLT_STUB_H
#define MP3SPLT_STUB_H

#define SPLT_TRUE 1

typedef int splt_code;
typedef struct _splt_state splt_state;
typedef struct _splt_point splt_point;
typedef struct splt_progres splt_progress;

/* splt_options: numbered from 1 in this order */
typedef enum {
	SPLT_OPT_SPLIT_MODE = 4,
	SPLT_OPT_OUTPUT_FILENAMES = 8,
	SPLT_OPT_PARAM_NUMBER_TRACKS = 12,
	SPLT_OPT_PARAM_REMOVE_SILENCE = 14,
	SPLT_OPT_LENGTH_SPLIT_FILE_NUMBER = 18,
	SPLT_OPT_OVERLAP_TIME = 20,
	SPLT_OPT_SPLIT_TIME = 21,
	SPLT_OPT_PARAM_THRESHOLD = 22,
	SPLT_OPT_PARAM_OFFSET = 23,
	SPLT_OPT_PARAM_MIN_LENGTH = 24
} splt_options;

/* splt_split_mode_options */
enum {
	SPLT_OPTION_NORMAL_MODE = 0,
	SPLT_OPTION_SILENCE_MODE = 2,
	SPLT_OPTION_TIME_MODE = 5,
	SPLT_OPTION_LENGTH_MODE = 6
};

/* splt_output_filenames_options */
enum { SPLT_OUTPUT_CUSTOM = 2 };

splt_state *mp3splt_new_state(splt_code *error);
splt_code mp3splt_free_state(splt_state *state);
splt_code mp3splt_find_plugins(splt_state *state);
char *mp3splt_get_strerror(splt_state *state, splt_code error);

splt_code mp3splt_set_int_option(splt_state *state, splt_options option, int value);
splt_code mp3splt_set_long_option(splt_state *state, splt_options option, long value);
splt_code mp3splt_set_float_option(splt_state *state, splt_options option, float value);

splt_code mp3splt_set_filename_to_split(splt_state *state, const char *filename);
splt_code mp3splt_set_path_of_split(splt_state *state, const char *path_of_split);

splt_code mp3splt_set_progress_function(splt_state *state,
		void (*progress_cb)(splt_progress *p_bar, void *cb_data), void *cb_data);
int mp3splt_progress_get_type(const splt_progress *p_bar);
char *mp3splt_progress_get_filename_shorted(const splt_progress *p_bar);
int mp3splt_progress_get_current_split(const splt_progress *p_bar);
int mp3splt_progress_get_max_splits(const splt_progress *p_bar);
float mp3splt_progress_get_percent_progress(const splt_progress *p_bar);

splt_point *mp3splt_point_new(long splitpoint_value, splt_code *error);
splt_code mp3splt_point_set_name(splt_point *splitpoint, const char *name);
splt_code mp3splt_append_splitpoint(splt_state *state, splt_point *splitpoint);

splt_code mp3splt_split(splt_state *state);

#endif
