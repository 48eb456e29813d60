/* C functions the tests call where libc and libm have none to serve: each integer size, mixed
 * register classes, string lists, aligned structures and unions, arrays handed back, callbacks
 * taking floating point values. */
#include <stdint.h>
#include <string.h>

int8_t tl_sub_i8(int8_t a, int8_t b) { return a - b; }
uint8_t tl_sub_u8(uint8_t a, uint8_t b) { return a - b; }
int16_t tl_sub_i16(int16_t a, int16_t b) { return a - b; }
uint16_t tl_sub_u16(uint16_t a, uint16_t b) { return a - b; }
int32_t tl_sub_i32(int32_t a, int32_t b) { return a - b; }
uint32_t tl_sub_u32(uint32_t a, uint32_t b) { return a - b; }
int64_t tl_sub_i64(int64_t a, int64_t b) { return a - b; }
uint64_t tl_sub_u64(uint64_t a, uint64_t b) { return a - b; }
short tl_sub_short(short a, short b) { return a - b; }
long tl_sub_long(long a, long b) { return a - b; }

/* integers and floating point values interleaved, so each must reach its own register class */
double tl_mix(int a, double b, float c, long d, double e, int8_t f, float g, int64_t h, double i, int j)
{
    return a + b + c + d + e + f + g + h + i + j;
}

float tl_scale(float x, int n) { return x * n; }

/* a double-NUL-terminated list of strings */
int tl_count_strings(const char *list)
{
    int n = 0;
    for (; *list; list += strlen(list) + 1) n++;
    return n;
}

void tl_fill_strings(char *list)
{
    memcpy(list, "one\0two\0three\0", 15);
}

struct tl_aligned { char c; double d; short s; int i; };
union tl_union { char c; double d; };
struct tl_tagged { char tag; union tl_union u; int x; };
struct tl_pair { int a; int b; };

double tl_aligned_sum(struct tl_aligned *p) { return p->c + p->d + p->s + p->i; }
void tl_aligned_set(struct tl_aligned *p) { p->c = 1; p->d = 2.5; p->s = 3; p->i = 4; }
int tl_tagged_x(struct tl_tagged *p) { return p->tag == 'd' ? (int) p->u.d + p->x : p->u.c + p->x; }
struct tl_pair tl_pair_swap(struct tl_pair p) { struct tl_pair r = { p.b, p.a }; return r; }
int tl_pairs_sum(struct tl_pair *p, int n) { int s = 0; while (n--) { s += p->a * p->b; p->a = 0; p++; } return s; }

/* floating point members of small structures travel in floating point registers */
struct tl_dpair { double a, b; };
struct tl_idpair { int i; double d; };

double tl_dpair_sum(struct tl_dpair p) { return p.a + p.b; }
struct tl_dpair tl_dpair_make(double a, double b) { struct tl_dpair r = { a, b }; return r; }
double tl_idpair_sum(struct tl_idpair p) { return p.i + p.d; }
double tl_dpair_apply(double (*f)(struct tl_dpair)) { struct tl_dpair p = { 10.5, 0.25 }; return f(p); }

static int squares[16];

const int *tl_squares(int n)
{
    for (int i = 0; i < n && i < 16; i++) squares[i] = i * i;
    return squares;
}

double tl_apply(double (*f)(double, int, float), double x)
{
    return f(x, 2, 0.5f) + f(x, 3, 0.25f);
}

void tl_call(void (*f)(int), int n) { f(n); }

int tl_counter = 7;
