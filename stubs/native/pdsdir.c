/*
 * Stand-in for z/OS: the native library of ISPFStatistics, whose BLDL and STOW read and replace
 * a member's PDS directory entry. It works over the folder of data sets that the environment
 * variable ZOS_DATASETS names (see the README): an allocated DD is the symbolic link
 * $ZOS_DATASETS/.dd/DDNAME to a data set's folder, member M is the file M in that folder, and the
 * user data of M's directory entry is the file .dir/M there.
 */
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>

#define NAME_LENGTH 8

/* Names are in IBM-1047: upper-case letters, digits, national characters and blanks. */
static char from_ibm1047(unsigned char c)
{
    if (c >= 0xC1 && c <= 0xC9) return 'A' + (c - 0xC1);
    if (c >= 0xD1 && c <= 0xD9) return 'J' + (c - 0xD1);
    if (c >= 0xE2 && c <= 0xE9) return 'S' + (c - 0xE2);
    if (c >= 0xF0 && c <= 0xF9) return '0' + (c - 0xF0);
    switch (c) {
    case 0x7B: return '#';
    case 0x7C: return '@';
    case 0x5B: return '$';
    case 0x40: return ' ';
    default: return '?';
    }
}

/* Decodes at most NAME_LENGTH bytes of a name, dropping the trailing blanks. */
static void get_name(JNIEnv *env, jbyteArray array, jsize offset, char *name)
{
    jbyte bytes[NAME_LENGTH];
    jsize length = (*env)->GetArrayLength(env, array) - offset;
    if (length > NAME_LENGTH) length = NAME_LENGTH;
    (*env)->GetByteArrayRegion(env, array, offset, length, bytes);
    while (length > 0 && from_ibm1047((unsigned char) bytes[length - 1]) == ' ') length--;
    for (jsize i = 0; i < length; i++) name[i] = from_ibm1047((unsigned char) bytes[i]);
    name[length] = '\0';
}

/* Finds the data set folder of a DD and the member's file in it; 8 where the DD leads nowhere,
 * 4 where the member is absent. */
static int find_member(JNIEnv *env, jbyteArray dd, const char *member, char *dataset_path)
{
    char dd_name[NAME_LENGTH + 1], member_path[PATH_MAX];
    struct stat status;
    const char *root = getenv("ZOS_DATASETS");
    if (root == NULL) return 8;
    get_name(env, dd, 0, dd_name);
    snprintf(dataset_path, PATH_MAX, "%s/.dd/%s", root, dd_name);
    if (stat(dataset_path, &status) != 0 || !S_ISDIR(status.st_mode)) return 8;
    snprintf(member_path, sizeof member_path, "%s/%s", dataset_path, member);
    if (stat(member_path, &status) != 0 || !S_ISREG(status.st_mode)) return 4;
    return 0;
}

/* BLDL: fills the one entry of the list with the member's directory entry. */
JNIEXPORT jint JNICALL Java_com_ibm_teamz_build_ant_jni_ISPFStatistics_getPdsDirectory(
    JNIEnv *env, jobject self, jbyteArray dd, jbyteArray bldl)
{
    char member[NAME_LENGTH + 1], dataset_path[PATH_MAX], dir_path[PATH_MAX + 16];
    jbyte entry[6] = {0};
    jbyte user_data[62];
    size_t length = 0;
    jsize room = (*env)->GetArrayLength(env, bldl) - 18;
    FILE *dir;
    int rc;

    get_name(env, bldl, 4, member);
    rc = find_member(env, dd, member, dataset_path);
    if (rc != 0) return rc;
    snprintf(dir_path, sizeof dir_path, "%s/.dir/%s", dataset_path, member);
    dir = fopen(dir_path, "rb");
    if (dir != NULL) {
        length = fread(user_data, 1, room < (jsize) sizeof user_data ? (size_t) room : sizeof user_data, dir);
        fclose(dir);
    }
    /* TTR, K and Z stay zero; the low five bits of C give the user data's length in halfwords */
    entry[5] = (jbyte) (length / 2);
    (*env)->SetByteArrayRegion(env, bldl, 12, 6, entry);
    (*env)->SetByteArrayRegion(env, bldl, 18, (jsize) (length / 2 * 2), user_data);
    return 0;
}

/* STOW (replace): writes the user data of the list as the member's directory entry. */
JNIEXPORT jint JNICALL Java_com_ibm_teamz_build_ant_jni_ISPFStatistics_updatePdsDirectory(
    JNIEnv *env, jobject self, jbyteArray member_name, jbyteArray dd, jbyteArray stow)
{
    char member[NAME_LENGTH + 1], dataset_path[PATH_MAX], dir_path[PATH_MAX + 16];
    jbyte user_data[62];
    jbyte c;
    jsize length;
    FILE *dir;

    get_name(env, member_name, 0, member);
    if (find_member(env, dd, member, dataset_path) != 0) return 8;
    (*env)->GetByteArrayRegion(env, stow, 11, 1, &c);
    length = (c & 0x1F) * 2;
    (*env)->GetByteArrayRegion(env, stow, 12, length, user_data);
    snprintf(dir_path, sizeof dir_path, "%s/.dir", dataset_path);
    mkdir(dir_path, 0755);
    snprintf(dir_path, sizeof dir_path, "%s/.dir/%s", dataset_path, member);
    dir = fopen(dir_path, "wb");
    if (dir == NULL) return 8;
    fwrite(user_data, 1, (size_t) length, dir);
    fclose(dir);
    return 0;
}
