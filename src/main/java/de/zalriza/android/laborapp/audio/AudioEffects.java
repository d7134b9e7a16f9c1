/*
 * Wraps the platform's acoustic echo canceler, noise suppressor and automatic gain control effects
 * for the audio session of one AudioRecord, reaching them only through reflection. The static
 * initializer resolves each effect class once and keeps it only when its static isAvailable()
 * returns true. create() then makes one instance per resolved class, switches on the effects
 * picked by the flag bits and records a short status text. Index i is shared by the name, label,
 * class and instance arrays, and bit i of a flags value selects effect i. Whoever gets the object
 * ends it with release().
 */
package de.zalriza.android.laborapp.audio;

import android.media.AudioRecord;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class AudioEffects {
    /**
     * This order fixes each effect's index and flag bit: 1 selects the first entry, 2 the second
     * and 4 the third. The labels array must keep the same order.
     */
    private static final String[] EFFECT_CLASSES = { "android.media.audiofx.AcousticEchoCanceler", "android.media.audiofx.NoiseSuppressor", "android.media.audiofx.AutomaticGainControl" };
    /**
     * A null slot means the class could not be loaded, reported itself unavailable, or the API
     * level is below 16.
     */
    private static Class[] effectClasses = null;
    private static final String[] EFFECT_LABELS = { "AEC", "NR", "AGC" };
    private Object[] effectInstances = null;
    private String description = "";

    public static boolean isAnyEffectSupported() {
        boolean result = false;
        for (Class effectClass : effectClasses) {
            if (effectClass != null) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Rejects 0 and any value with a bit above the lowest three. It then walks the bits from the
     * lowest up, shifting flags right once per effect. Example: flags 5 (binary 101) tests the
     * first effect, skips the second because the shifted value 2 has bit 0 clear, and tests the
     * third after the shift to 1. It returns true at the first tested effect whose class is
     * loaded.
     */
    public static boolean isFlagSupported(int flags) {
        boolean result = false;
        if (flags == 0) {
            throw new IllegalArgumentException("Argument flags ust not be 0");
        } else if ((flags & 7) != flags) {
            throw new IllegalArgumentException("Argument flags (" + flags + ") contains one invalid flag at least");
        } else {
            for (int i = 0; i < getEffectCount(); i++) {
                if ((flags & 1) != 0 && effectClasses[i] != null) {
                    result = true;
                    break;
                }
                flags >>= 1;
            }
        }
        return result;
    }

    /**
     * Unlike isFlagSupported, a flags value of 0 is accepted here: instances are still created,
     * but none is switched on. Returns null when no class is loaded, the session id can't be read
     * or no instance was created. A non-null result therefore holds at least one instance.
     */
    public static AudioEffects create(AudioRecord audioRecord, int flags) {
        if (audioRecord == null) {
            throw new IllegalArgumentException("Argument audioRecord must not be null");
        } else if ((flags & 7) != flags) {
            throw new IllegalArgumentException("Argument flags (" + flags + ") contains one invalid flag at least");
        } else if (!isAnyEffectSupported()) {
            return null;
        } else {
            int sessionId = 0;
            try {
                sessionId = ((Integer) audioRecord.getClass().getMethod("getAudioSessionId", new Class[0]).invoke(audioRecord, new Object[0])).intValue();
            } catch (Exception e) {
                Log.w(AudioEffects.class.getSimpleName(), "Failed to get audio session id", e);
                return null;
            }
            AudioEffects result = new AudioEffects();
            StringBuilder summary = new StringBuilder();
            // each bit of flags belongs to the effect with the same index
            for (int i = 0; i < getEffectCount(); i++) {
                // The status text gets the label of each loaded effect plus markers. "?" means no
                // instance, "+" means already on and "-" means off; after "-", a requested enable
                // adds "+" or "?". Example: the first effect is off, bit 0 is set and enabling
                // works, giving "AEC-+ ".
                if (effectClasses[i] != null) {
                    summary.append(EFFECT_LABELS[i]);
                    result.createInstance(i, sessionId);
                    if (result.effectInstances[i] == null) {
                        summary.append("?");
                    } else if (!result.isEffectEnabled(i)) {
                        summary.append("-");
                        if ((flags & 1) != 0) {
                            // The boolean returned by setEffectEnabled is not used; the state is
                            // read back instead, and a failed read also counts as off.
                            result.setEffectEnabled(i, true);
                            summary.append(result.isEffectEnabled(i) ? "+" : "?");
                        }
                    } else {
                        summary.append("+");
                    }
                    summary.append(" ");
                }
                // Flags shift on every pass, loaded or not, so bit 0 always belongs to the current
                // index.
                flags >>= 1;
            }
            result.description = summary.toString();
            Log.d(AudioEffects.class.getSimpleName(), "create: " + result.description);
            if (result.hasInstances()) {
                return result;
            }
            return null;
        }
    }

    static {
        effectClasses = new Class[getEffectCount()];
        for (int i = 0; i < effectClasses.length; i++) {
            effectClasses[i] = null;
        }
        // Slots start as null, so below API level 16, or after a failed loadEffect, the effect
        // stays unsupported.
        if (Build.VERSION.SDK_INT >= 16) {
            for (int i = 0; i < effectClasses.length; i++) {
                loadEffect(i);
            }
        } else {
            Log.d(AudioEffects.class.getSimpleName(), "audio effects API not available");
        }
    }

    private AudioEffects() {
        this.effectInstances = new Object[getEffectCount()];
        for (int i = 0; i < this.effectInstances.length; i++) {
            this.effectInstances[i] = null;
        }
    }

    public boolean hasInstances() {
        boolean result = false;
        for (Object effect : this.effectInstances) {
            if (effect != null) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isEffectEnabled(int index) {
        boolean result = false;
        if (this.effectInstances[index] != null) {
            try {
                result = ((Boolean) effectClasses[index].getMethod("getEnabled", new Class[0]).invoke(this.effectInstances[index], new Object[0])).booleanValue();
            } catch (Exception e) {
                Log.w(AudioEffects.class.getSimpleName(), "Failed to access instance of " + effectClasses[index].getSimpleName(), e);
            }
        }
        return result;
    }

    private boolean setEffectEnabled(int index, boolean enabled) {
        boolean result = false;
        if (this.effectInstances[index] != null) {
            try {
                // setEnabled returns an int status, and only 0 counts as success. Any reflection
                // failure leaves the result false.
                result = ((Integer) effectClasses[index].getMethod("setEnabled", Boolean.TYPE).invoke(this.effectInstances[index], Boolean.valueOf(enabled))).intValue() == 0;
            } catch (Exception e) {
                Log.w(AudioEffects.class.getSimpleName(), "Failed to change instance of " + effectClasses[index].getSimpleName(), e);
            }
        }
        return result;
    }

    /**
     * Each slot is released on its own: a failure is logged, that slot keeps its reference and the
     * loop goes on. Slots already null are skipped, so repeat calls do nothing more.
     */
    public void release() {
        for (int i = 0; i < getEffectCount(); i++) {
            try {
                if (this.effectInstances[i] != null) {
                    effectClasses[i].getMethod("release", new Class[0]).invoke(this.effectInstances[i], new Object[0]);
                    this.effectInstances[i] = null;
                }
            } catch (Exception e) {
                Log.w(AudioEffects.class.getSimpleName(), "Failed to release ressource.", e);
            }
        }
    }

    private static int getEffectCount() {
        return EFFECT_CLASSES.length;
    }

    private static void loadEffect(int index) {
        if (!TextUtils.isEmpty(EFFECT_CLASSES[index])) {
            try {
                Class effectClass = Class.forName(EFFECT_CLASSES[index]);
                if (((Boolean) effectClass.getMethod("isAvailable", new Class[0]).invoke(null, new Object[0])).booleanValue()) {
                    effectClasses[index] = effectClass;
                } else {
                    Log.w(AudioEffects.class.getSimpleName(), "Audio effect not available: " + effectClass.getSimpleName());
                    effectClasses[index] = null;
                }
            } catch (Exception e) {
                Log.w(AudioEffects.class.getSimpleName(), "Failed to load audio effect class", e);
            }
        }
    }

    /**
     * Calls the effect's static create(int) with the session id. On failure the slot stays null,
     * which create() marks with "?".
     */
    private void createInstance(int index, int sessionId) {
        if (effectClasses[index] != null) {
            try {
                this.effectInstances[index] = effectClasses[index].getMethod("create", Integer.TYPE).invoke(null, Integer.valueOf(sessionId));
            } catch (Exception e) {
                Log.w(AudioEffects.class.getSimpleName(), "Failed to instanciate audio effect class", e);
            }
        }
    }

    @Override
    public String toString() {
        return this.description;
    }
}
