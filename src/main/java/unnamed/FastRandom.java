/*
 * Random subclass driven by one xorshift state: nextLong applies three shift-xor steps and stores
 * the result, and next, nextInt and the floating-point methods all derive from it, so each call
 * advances the shared state.
 */
package unnamed;

import java.util.Random;

public class FastRandom extends Random {
	private long seed;

	public FastRandom() {
		setSeed(System.currentTimeMillis());
	}

	public FastRandom(long seed) {
		setSeed(seed);
	}

	@Override
	protected int next (int numberOfBits) {
		if (numberOfBits<=0) {
			throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
		}
		// For 24 bits the mask is 0xFFFFFF, so next keeps the low 24 bits of one fresh nextLong.
		long mask = (((long)1)<<numberOfBits)-1;
		return (int) (nextLong() & mask);
	}

	@Override
	public double nextDouble () {
		return ((((long)next(26)) << 27) + next(27)) / (double)(1l << 53);
	}

	@Override
	public float nextFloat () {
		return next(24) / ((float) (1 << 24));
	}

	@Override
	public int nextInt () {
		return ((int) nextLong());
	}

	@Override
	public int nextInt (int range) {
		return Math.abs(nextInt()%range);
	}

	@Override
	public long nextLong () {
		// xorshift step
		long seed = this.seed;
		seed ^= seed << 21;
		seed ^= seed >>> 35;
		seed ^= seed << 4;
		return this.seed = seed;
	}

	@Override
	public void setSeed (long seed) {
		this.seed = seed;
	}

}
