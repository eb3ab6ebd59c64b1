/*
 * Callback contract for starting and stopping confetti on a KonfettiView.
 */
package app.confetti;

import a9.b_2;

import nl.dionsegijn.konfetti.KonfettiView;

public interface ConfettiListener {

    void startConfetti(KonfettiView Kview, b_2 party, int count);
    void stopConfetti(KonfettiView Kview, b_2 party, int count);
}
