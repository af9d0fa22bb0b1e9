/*
 * Empty BiometricChallenger implementation that adds no members of its own.
 */
package app.biometric

import welbemex.kurogo.biometric.BiometricChallenger

class BiometricChallengerDefault : BiometricChallenger
