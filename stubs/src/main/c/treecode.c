/*
 * Stand-in for the treecode N-body simulator, which can't be had. It takes the same
 * name=value arguments the SciViz client passes (nbody= theta= dtime= dtout= tstop= out=),
 * where dtime, dtout and tstop may be written as fractions such as 1/128.
 *
 * What it does: nbody bodies of unequal mass (summing to 1) start uniformly spread in a
 * sphere of radius 1 around the origin, with random velocities of about the virial size, so
 * the cluster stays near that radius. Gravity (G = 1, softening eps = 0.025) is summed
 * directly over all pairs and integrated with leapfrog steps of dtime. A snapshot is written
 * at time 0 and every dtout after it through tstop: tstop/dtout + 1 snapshots in all.
 *
 * What it leaves out: the tree itself. theta (the opening angle) is read and ignored, as
 * direct summation needs none; there are no other options (seed, eps, input file).
 *
 * Snapshot layout (one after the other, no blank lines):
 *	snapshot <k>
 *	nbody <n> ndim 3
 *	time <t>
 *	body <i> m <mass>			(nbody lines)
 *	body <i> r = <x> <y> <z>		(nbody lines)
 *	body <i> v = <vx> <vy> <vz>		(nbody lines)
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define EPS 0.025

static int nbody;
static double *mass, (*pos)[3], (*vel)[3], (*acc)[3];

/* a decimal number or a fraction a/b */
static double getnum(const char *s)
{
	const char *slash = strchr(s, '/');

	return slash == NULL ? atof(s) : atof(s) / atof(slash + 1);
}

static void accel(void)
{
	int i, j, k;
	double d[3], r2, f;

	memset(acc, 0, nbody * sizeof *acc);
	for (i = 0; i < nbody; i++)
		for (j = i + 1; j < nbody; j++) {
			for (k = 0; k < 3; k++)
				d[k] = pos[j][k] - pos[i][k];
			r2 = d[0] * d[0] + d[1] * d[1] + d[2] * d[2] + EPS * EPS;
			f = 1.0 / (r2 * sqrt(r2));
			for (k = 0; k < 3; k++) {
				acc[i][k] += mass[j] * f * d[k];
				acc[j][k] -= mass[i] * f * d[k];
			}
		}
}

static double gauss(void)
{
	return sqrt(-2.0 * log(1.0 - drand48())) * cos(2.0 * M_PI * drand48());
}

static void start(void)
{
	int i, k;
	double r2, total = 0.0, cm[3] = { 0, 0, 0 }, cv[3] = { 0, 0, 0 };

	srand48(12345);
	for (i = 0; i < nbody; i++) {
		mass[i] = 0.5 + drand48();
		total += mass[i];
		do {
			for (k = 0, r2 = 0.0; k < 3; k++) {
				pos[i][k] = 2.0 * drand48() - 1.0;
				r2 += pos[i][k] * pos[i][k];
			}
		} while (r2 > 1.0);
		/* virial speed of a uniform sphere: <v^2> = 0.6 GM/R */
		for (k = 0; k < 3; k++)
			vel[i][k] = sqrt(0.2) * gauss();
	}
	for (i = 0; i < nbody; i++) {
		mass[i] /= total;
		for (k = 0; k < 3; k++) {
			cm[k] += mass[i] * pos[i][k];
			cv[k] += mass[i] * vel[i][k];
		}
	}
	for (i = 0; i < nbody; i++)
		for (k = 0; k < 3; k++) {
			pos[i][k] -= cm[k];
			vel[i][k] -= cv[k];
		}
}

static void output(FILE *out, int snap, double tnow)
{
	int i;

	fprintf(out, "snapshot %d\nnbody %d ndim 3\ntime %.7e\n", snap, nbody, tnow);
	for (i = 0; i < nbody; i++)
		fprintf(out, "body %d m %.7e\n", i, mass[i]);
	for (i = 0; i < nbody; i++)
		fprintf(out, "body %d r = %.7e %.7e %.7e\n", i, pos[i][0], pos[i][1], pos[i][2]);
	for (i = 0; i < nbody; i++)
		fprintf(out, "body %d v = %.7e %.7e %.7e\n", i, vel[i][0], vel[i][1], vel[i][2]);
}

int main(int argc, char **argv)
{
	double dtime = 1.0 / 32, dtout = 1.0 / 4, tstop = 2.0, tnow = 0.0;
	const char *outname = NULL;
	int i, k, step, nstep, snap, nsnap;
	FILE *out;

	nbody = 128;
	for (i = 1; i < argc; i++) {
		char *eq = strchr(argv[i], '=');

		if (eq == NULL) {
			fprintf(stderr, "treecode: argument %s is not name=value\n", argv[i]);
			return 1;
		}
		*eq++ = '\0';
		if (strcmp(argv[i], "nbody") == 0)
			nbody = atoi(eq);
		else if (strcmp(argv[i], "dtime") == 0)
			dtime = getnum(eq);
		else if (strcmp(argv[i], "dtout") == 0)
			dtout = getnum(eq);
		else if (strcmp(argv[i], "tstop") == 0)
			tstop = getnum(eq);
		else if (strcmp(argv[i], "out") == 0)
			outname = eq;
		else if (strcmp(argv[i], "theta") != 0) {
			fprintf(stderr, "treecode: unknown argument %s\n", argv[i]);
			return 1;
		}
	}
	if (nbody < 1 || !(dtime > 0) || !(dtout > 0) || !(tstop >= 0)) {
		fprintf(stderr, "treecode: nbody, dtime and dtout must be positive, tstop not negative\n");
		return 1;
	}
	out = outname == NULL ? stdout : fopen(outname, "w");
	if (out == NULL) {
		perror(outname);
		return 1;
	}
	mass = malloc(nbody * sizeof *mass);
	pos = malloc(nbody * sizeof *pos);
	vel = malloc(nbody * sizeof *vel);
	acc = malloc(nbody * sizeof *acc);

	nstep = (int) floor(dtout / dtime + 0.5);
	if (nstep < 1)
		nstep = 1;
	nsnap = (int) floor(tstop / dtout + 1e-9);
	start();
	accel();
	output(out, 0, tnow);
	for (snap = 1; snap <= nsnap; snap++) {
		for (step = 0; step < nstep; step++) {
			/* kick-drift-kick leapfrog */
			for (i = 0; i < nbody; i++)
				for (k = 0; k < 3; k++) {
					vel[i][k] += 0.5 * dtime * acc[i][k];
					pos[i][k] += dtime * vel[i][k];
				}
			accel();
			for (i = 0; i < nbody; i++)
				for (k = 0; k < 3; k++)
					vel[i][k] += 0.5 * dtime * acc[i][k];
		}
		tnow = snap * dtout;
		output(out, snap, tnow);
	}
	fprintf(stderr, "treecode: %d bodies, %d snapshots to time %g\n", nbody, nsnap + 1, tnow);
	return fclose(out) == 0 ? 0 : 1;
}
