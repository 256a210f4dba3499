/*
 * Stand-in for libcbljavasqlitecustom.so, the JNI library of Couchbase Lite 1.4.1's
 * couchbase-lite-java-sqlite-custom jar, which ships it for Linux x86/x86_64 only.
 * Written from the Java callers (the `native` methods of SQLiteConnection, SQLiteQueryCursor,
 * SQLiteDatabase, SQLiteJsonCollator and SQLiteRevCollator) against the system SQLite, so the
 * app's databases open on other machines (aarch64). Handles passed to Java are the sqlite3 and
 * sqlite3_stmt pointers. The collations are JSON, JSON_ASCII, JSON_RAW (view keys) and REVID.
 * Left out, as no Java code calls them: SQLiteConnection.nativeResetStatementAndClearBindings,
 * SQLiteQueryCursor.nativeIsAfterLast and the collators' nativeTest* methods.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux cbljavasqlitecustom.c -lsqlite3
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DB(h) ((sqlite3 *)(intptr_t)(h))
#define ST(h) ((sqlite3_stmt *)(intptr_t)(h))
#define CONN(f) Java_com_couchbase_lite_internal_database_sqlite_SQLiteConnection_##f
#define CURSOR(f) Java_com_couchbase_lite_internal_database_sqlite_SQLiteQueryCursor_##f

/* Throws the exception class the Java side expects for a SQLite result code. */
static void throw_sqlite(JNIEnv *env, sqlite3 *db, int rc) {
    const char *name;
    switch (rc & 0xff) {
    case SQLITE_CONSTRAINT: name = "SQLiteConstraintException"; break;
    case SQLITE_BUSY: case SQLITE_LOCKED: name = "SQLiteDatabaseLockedException"; break;
    case SQLITE_CORRUPT: case SQLITE_NOTADB: name = "SQLiteDatabaseCorruptException"; break;
    case SQLITE_CANTOPEN: name = "SQLiteCantOpenDatabaseException"; break;
    case SQLITE_DONE: name = "SQLiteDoneException"; break;
    default: name = "SQLiteException";
    }
    char cls[128];
    snprintf(cls, sizeof cls, "com/couchbase/lite/internal/database/sqlite/exception/%s", name);
    (*env)->ThrowNew(env, (*env)->FindClass(env, cls),
                     db && rc != SQLITE_DONE ? sqlite3_errmsg(db) : sqlite3_errstr(rc));
}

/* ---- SQLiteConnection ---- */

JNIEXPORT jlong JNICALL CONN(nativeOpen)(JNIEnv *env, jclass c, jstring path, jint flags,
                                         jstring label, jboolean trace, jboolean profile) {
    /* SQLiteDatabase: OPEN_READONLY = 1, CREATE_IF_NECESSARY = 0x10000000 */
    int f = (flags & 1) ? SQLITE_OPEN_READONLY : SQLITE_OPEN_READWRITE;
    if (flags & 0x10000000) f |= SQLITE_OPEN_CREATE;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    sqlite3 *db;
    int rc = sqlite3_open_v2(p, &db, f | SQLITE_OPEN_FULLMUTEX, NULL);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (rc != SQLITE_OK) {
        throw_sqlite(env, db, rc);
        sqlite3_close(db);
        return 0;
    }
    sqlite3_busy_timeout(db, 2500);
    return (jlong)(intptr_t)db;
}

JNIEXPORT void JNICALL CONN(nativeClose)(JNIEnv *env, jclass c, jlong db) {
    sqlite3_close_v2(DB(db));
}

JNIEXPORT jlong JNICALL CONN(nativePrepareStatement)(JNIEnv *env, jclass c, jlong db, jstring sql) {
    const jchar *s = (*env)->GetStringChars(env, sql, NULL);
    jsize n = (*env)->GetStringLength(env, sql);
    sqlite3_stmt *st = NULL;
    int rc = sqlite3_prepare16_v2(DB(db), s, n * 2, &st, NULL);
    (*env)->ReleaseStringChars(env, sql, s);
    if (rc != SQLITE_OK) throw_sqlite(env, DB(db), rc);
    return (jlong)(intptr_t)st;
}

JNIEXPORT void JNICALL CONN(nativeFinalizeStatement)(JNIEnv *env, jclass c, jlong db, jlong st) {
    sqlite3_finalize(ST(st));
}

JNIEXPORT jint JNICALL CONN(nativeGetParameterCount)(JNIEnv *env, jclass c, jlong db, jlong st) {
    return sqlite3_bind_parameter_count(ST(st));
}

JNIEXPORT jboolean JNICALL CONN(nativeIsReadOnly)(JNIEnv *env, jclass c, jlong db, jlong st) {
    return sqlite3_stmt_readonly(ST(st)) != 0;
}

JNIEXPORT jint JNICALL CONN(nativeGetColumnCount)(JNIEnv *env, jclass c, jlong db, jlong st) {
    return sqlite3_column_count(ST(st));
}

JNIEXPORT jstring JNICALL CONN(nativeGetColumnName)(JNIEnv *env, jclass c, jlong db, jlong st, jint i) {
    const jchar *name = sqlite3_column_name16(ST(st), i);
    if (!name) return NULL;
    jsize n = 0;
    while (name[n]) n++;
    return (*env)->NewString(env, name, n);
}

static void check_bind(JNIEnv *env, jlong db, int rc) {
    if (rc != SQLITE_OK) throw_sqlite(env, DB(db), rc);
}

JNIEXPORT void JNICALL CONN(nativeBindNull)(JNIEnv *env, jclass c, jlong db, jlong st, jint i) {
    check_bind(env, db, sqlite3_bind_null(ST(st), i));
}

JNIEXPORT void JNICALL CONN(nativeBindLong)(JNIEnv *env, jclass c, jlong db, jlong st, jint i, jlong v) {
    check_bind(env, db, sqlite3_bind_int64(ST(st), i, v));
}

JNIEXPORT void JNICALL CONN(nativeBindDouble)(JNIEnv *env, jclass c, jlong db, jlong st, jint i, jdouble v) {
    check_bind(env, db, sqlite3_bind_double(ST(st), i, v));
}

JNIEXPORT void JNICALL CONN(nativeBindString)(JNIEnv *env, jclass c, jlong db, jlong st, jint i, jstring v) {
    const jchar *s = (*env)->GetStringChars(env, v, NULL);
    jsize n = (*env)->GetStringLength(env, v);
    int rc = sqlite3_bind_text16(ST(st), i, s, n * 2, SQLITE_TRANSIENT);
    (*env)->ReleaseStringChars(env, v, s);
    check_bind(env, db, rc);
}

JNIEXPORT void JNICALL CONN(nativeBindBlob)(JNIEnv *env, jclass c, jlong db, jlong st, jint i, jbyteArray v) {
    jsize n = (*env)->GetArrayLength(env, v);
    jbyte *b = (*env)->GetByteArrayElements(env, v, NULL);
    int rc = sqlite3_bind_blob(ST(st), i, b, n, SQLITE_TRANSIENT);
    (*env)->ReleaseByteArrayElements(env, v, b, JNI_ABORT);
    check_bind(env, db, rc);
}

/* Steps once; throws unless the result is a row or the end. */
static int step(JNIEnv *env, jlong db, jlong st) {
    int rc = sqlite3_step(ST(st));
    if (rc != SQLITE_ROW && rc != SQLITE_DONE) throw_sqlite(env, DB(db), rc);
    return rc;
}

JNIEXPORT void JNICALL CONN(nativeExecute)(JNIEnv *env, jclass c, jlong db, jlong st) {
    step(env, db, st);
}

JNIEXPORT jlong JNICALL CONN(nativeExecuteForLong)(JNIEnv *env, jclass c, jlong db, jlong st) {
    int rc = step(env, db, st);
    if (rc == SQLITE_DONE) throw_sqlite(env, NULL, rc);
    return rc == SQLITE_ROW ? sqlite3_column_int64(ST(st), 0) : -1;
}

JNIEXPORT jstring JNICALL CONN(nativeExecuteForString)(JNIEnv *env, jclass c, jlong db, jlong st) {
    int rc = step(env, db, st);
    if (rc == SQLITE_DONE) throw_sqlite(env, NULL, rc);
    if (rc != SQLITE_ROW || sqlite3_column_type(ST(st), 0) == SQLITE_NULL) return NULL;
    const jchar *s = sqlite3_column_text16(ST(st), 0);
    return (*env)->NewString(env, s, sqlite3_column_bytes16(ST(st), 0) / 2);
}

JNIEXPORT jint JNICALL CONN(nativeExecuteForChangedRowCount)(JNIEnv *env, jclass c, jlong db, jlong st) {
    return step(env, db, st) == SQLITE_DONE ? sqlite3_changes(DB(db)) : -1;
}

JNIEXPORT jlong JNICALL CONN(nativeExecuteForLastInsertedRowId)(JNIEnv *env, jclass c, jlong db, jlong st) {
    return step(env, db, st) == SQLITE_DONE && sqlite3_changes(DB(db)) > 0
        ? sqlite3_last_insert_rowid(DB(db)) : -1;
}

JNIEXPORT jint JNICALL CONN(nativeGetDbLookaside)(JNIEnv *env, jclass c, jlong db) {
    int cur = 0, hi = 0;
    sqlite3_db_status(DB(db), SQLITE_DBSTATUS_LOOKASIDE_USED, &cur, &hi, 0);
    return cur;
}

/* A cancel interrupts the running statement; nothing to reset between statements. */
JNIEXPORT void JNICALL CONN(nativeCancel)(JNIEnv *env, jclass c, jlong db) {
    sqlite3_interrupt(DB(db));
}

JNIEXPORT void JNICALL CONN(nativeResetCancel)(JNIEnv *env, jclass c, jlong db, jboolean on) {
}

JNIEXPORT jboolean JNICALL
Java_com_couchbase_lite_internal_database_sqlite_SQLiteDatabase_nativeSupportEncryption(JNIEnv *env, jclass c) {
    return JNI_FALSE;
}

/* ---- SQLiteQueryCursor (the handle is the statement) ---- */

JNIEXPORT jboolean JNICALL CURSOR(nativeMoveToNext)(JNIEnv *env, jclass c, jlong st) {
    int rc = sqlite3_step(ST(st));
    if (rc != SQLITE_ROW && rc != SQLITE_DONE) throw_sqlite(env, sqlite3_db_handle(ST(st)), rc);
    return rc == SQLITE_ROW;
}

JNIEXPORT jstring JNICALL CURSOR(nativeGetString)(JNIEnv *env, jclass c, jlong st, jint i) {
    const jchar *s = sqlite3_column_text16(ST(st), i);
    return s ? (*env)->NewString(env, s, sqlite3_column_bytes16(ST(st), i) / 2) : NULL;
}

JNIEXPORT jint JNICALL CURSOR(nativeGetInt)(JNIEnv *env, jclass c, jlong st, jint i) {
    return sqlite3_column_int(ST(st), i);
}

JNIEXPORT jlong JNICALL CURSOR(nativeGetLong)(JNIEnv *env, jclass c, jlong st, jint i) {
    return sqlite3_column_int64(ST(st), i);
}

JNIEXPORT jdouble JNICALL CURSOR(nativeGetDouble)(JNIEnv *env, jclass c, jlong st, jint i) {
    return sqlite3_column_double(ST(st), i);
}

JNIEXPORT jbyteArray JNICALL CURSOR(nativeGetBlob)(JNIEnv *env, jclass c, jlong st, jint i) {
    if (sqlite3_column_type(ST(st), i) == SQLITE_NULL) return NULL;
    const void *b = sqlite3_column_blob(ST(st), i);
    int n = sqlite3_column_bytes(ST(st), i);
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a && n) (*env)->SetByteArrayRegion(env, a, 0, n, b);
    return a;
}

JNIEXPORT jboolean JNICALL CURSOR(nativeIsNull)(JNIEnv *env, jclass c, jlong st, jint i) {
    return sqlite3_column_type(ST(st), i) == SQLITE_NULL;
}

/* ---- JSON collation: view keys are JSON texts, ordered as CouchDB views order them:
 * null < false < true < numbers < strings < arrays < objects; arrays and objects element by element.
 * Mode JSON compares strings case-insensitively first (then lowercase before uppercase);
 * JSON_ASCII and JSON_RAW compare them by code point. ---- */

typedef struct { const unsigned char *p, *end; } Json;

static void ws(Json *j) {
    while (j->p < j->end && (*j->p == ' ' || *j->p == '\t' || *j->p == '\n' || *j->p == '\r')) j->p++;
}

static int rank(Json *j) {
    ws(j);
    if (j->p >= j->end) return 0;
    switch (*j->p) {
    case 'n': return 1;
    case 'f': return 2;
    case 't': return 3;
    case '"': return 5;
    case '[': return 6;
    case '{': return 7;
    default: return 4;
    }
}

static int hex(int ch) {
    return ch <= '9' ? ch - '0' : (ch | 0x20) - 'a' + 10;
}

/* Next character of a string whose opening quote is consumed; -1 at the closing quote. */
static int next_char(Json *j) {
    if (j->p >= j->end) return -1;
    int ch = *j->p++;
    if (ch == '"') return -1;
    if (ch == '\\' && j->p < j->end) {
        ch = *j->p++;
        switch (ch) {
        case 'b': return '\b';
        case 'f': return '\f';
        case 'n': return '\n';
        case 'r': return '\r';
        case 't': return '\t';
        case 'u':
            if (j->end - j->p < 4) return -1;
            ch = hex(j->p[0]) << 12 | hex(j->p[1]) << 8 | hex(j->p[2]) << 4 | hex(j->p[3]);
            j->p += 4;
            return ch;
        default: return ch;
        }
    }
    if (ch >= 0xc0) { /* UTF-8 sequence */
        int more = ch >= 0xf0 ? 3 : ch >= 0xe0 ? 2 : 1;
        ch &= 0x3f >> more;
        while (more-- && j->p < j->end) ch = ch << 6 | (*j->p++ & 0x3f);
    }
    return ch;
}

static int lower(int ch) {
    return ch >= 'A' && ch <= 'Z' ? ch + 32 : ch;
}

static int cmp_string(Json *a, Json *b, int unicode) {
    a->p++, b->p++;
    Json a0 = *a, b0 = *b;
    for (;;) {
        int x = next_char(a), y = next_char(b);
        if (unicode) x = x < 0 ? x : lower(x), y = y < 0 ? y : lower(y);
        if (x != y) return x < y ? -1 : 1;
        if (x < 0) break;
    }
    if (!unicode) return 0;
    for (;;) { /* equal but for case: lowercase first */
        int x = next_char(&a0), y = next_char(&b0);
        if (x != y) return lower(x) == x ? -1 : 1;
        if (x < 0) return 0;
    }
}

static double number(Json *j) {
    char buf[64];
    size_t n = 0;
    while (j->p < j->end && n < sizeof buf - 1 && strchr("+-.eE0123456789", *j->p) && *j->p) buf[n++] = *j->p++;
    if (n == 0 && j->p < j->end) j->p++; /* not a number: step over it */
    buf[n] = 0;
    return strtod(buf, NULL);
}

static void skip(Json *j, char ch) {
    ws(j);
    if (j->p < j->end && *j->p == ch) j->p++;
}

static int cmp_json(Json *a, Json *b, int unicode) {
    int ra = rank(a), rb = rank(b);
    if (ra != rb) return ra < rb ? -1 : 1;
    switch (ra) {
    case 0: return 0;
    case 1: a->p += 4, b->p += 4; return 0;
    case 2: a->p += 5, b->p += 5; return 0;
    case 3: a->p += 4, b->p += 4; return 0;
    case 4: {
        double x = number(a), y = number(b);
        return x < y ? -1 : x > y;
    }
    case 5: return cmp_string(a, b, unicode);
    default: { /* array or object: members in order; the shorter one first */
        char close = ra == 6 ? ']' : '}';
        a->p++, b->p++;
        for (;;) {
            ws(a), ws(b);
            int ea = a->p >= a->end || *a->p == close, eb = b->p >= b->end || *b->p == close;
            if (ea || eb) {
                if (ea && eb) { a->p++, b->p++; return 0; }
                return ea ? -1 : 1;
            }
            int r = cmp_json(a, b, unicode);
            if (r) return r;
            if (ra == 7) { /* key compared, now its value */
                skip(a, ':'), skip(b, ':');
                if ((r = cmp_json(a, b, unicode))) return r;
            }
            skip(a, ','), skip(b, ',');
        }
    }
    }
}

static int collate_json(void *mode, int na, const void *pa, int nb, const void *pb) {
    Json a = {pa, (const unsigned char *)pa + na}, b = {pb, (const unsigned char *)pb + nb};
    return cmp_json(&a, &b, mode != NULL);
}

JNIEXPORT void JNICALL Java_com_couchbase_lite_storage_SQLiteJsonCollator_nativeRegister(
        JNIEnv *env, jclass c, jlong db, jstring locale, jstring icuPath) {
    static int unicode = 1;
    sqlite3_create_collation(DB(db), "JSON", SQLITE_UTF8, &unicode, collate_json);
    sqlite3_create_collation(DB(db), "JSON_ASCII", SQLITE_UTF8, NULL, collate_json);
    sqlite3_create_collation(DB(db), "JSON_RAW", SQLITE_UTF8, NULL, collate_json);
}

/* ---- REVID collation: "N-hash" by generation N, then by hash; other texts bytewise. ---- */

static int collate_revid(void *unused, int na, const void *pa, int nb, const void *pb) {
    const char *a = pa, *b = pb;
    int ga = 0, gb = 0, ia = 0, ib = 0;
    while (ia < na && a[ia] >= '0' && a[ia] <= '9') ga = ga * 10 + a[ia++] - '0';
    while (ib < nb && b[ib] >= '0' && b[ib] <= '9') gb = gb * 10 + b[ib++] - '0';
    if (ia > 0 && ib > 0 && ia < na && ib < nb && a[ia] == '-' && b[ib] == '-') {
        if (ga != gb) return ga < gb ? -1 : 1;
    } else {
        ia = ib = 0;
    }
    int n = na - ia < nb - ib ? na - ia : nb - ib;
    int r = memcmp(a + ia, b + ib, n);
    return r ? r : (na - ia) - (nb - ib);
}

JNIEXPORT void JNICALL Java_com_couchbase_lite_storage_SQLiteRevCollator_nativeRegister(JNIEnv *env, jclass c, jlong db) {
    sqlite3_create_collation(DB(db), "REVID", SQLITE_UTF8, NULL, collate_revid);
}
