/*
 * Adds falling particle effects to a scene and remembers which effect kind was requested last.
 * addParticles chooses the effect from the type code: the first code builds a broken egg from
 * several Particle nodes, and the other two each add one Particle2 or Particle3 node. A single
 * Random is shared by all instances and gives every broken egg piece a nonzero horizontal speed
 * and a negative vertical speed.
 */
package com.norletra.eastereggs2;

import com.norletra.core.scene.Scene;

import java.util.Random;

public class Particles extends Scene {
    public static final int TYPE_1 = 0;
    public static final int TYPE_2 = 1;
    public static final int TYPE_3 = 2;

    private static Random mRandom = new Random();

    private int mType;

    private final static int DEF_MAX_SPEED_X = 2;
    private final static int DEF_MAX_SPEED_Y = 5;

//**********************************************************
// Funcoes para inserir as particulas:
//**********************************************************
    public void addParticles (float x, float y, int broken, int type, boolean reverse) {
        // The type is stored before the switch, so an unmatched code still becomes the value
        // getType returns, though no node is added for it.
        mType = type;
        switch (mType) {
            case TYPE_1:
                addBrokenEggEffect(x, y, broken);
                break;
            case TYPE_2:
                addNode(new Particle2(x, y, broken));
                break;
            case TYPE_3:
                addNode(new Particle3(x, y, broken, reverse));
                break;
        }
    }


    public int getType () {
        return mType;
    }


//**********************************************************
// Funcoes locais:
//**********************************************************
    private void addBrokenEggEffect (float x, float y, int broken) {
//  Adiciona as duas metades do ovo:
        switch (broken) {
            case 1:
                addBrokenEgg(x, y, 100);
                addBrokenEgg(x, y, 101);
                break;
            case 2:
                addBrokenEgg(x, y, 200);
                addBrokenEgg(x, y, 201);
                break;
            case 3:
                addBrokenEgg(x, y, 300);
                addBrokenEgg(x, y, 301);
                break;
            case 4:
                addBrokenEgg(x, y, 400);
                addBrokenEgg(x, y, 401);
                break;
            case 5:
                addBrokenEgg(x, y, 500);
                addBrokenEgg(x, y, 501);
                break;
            case 6:
                addBrokenEgg(x, y, 600);
                addBrokenEgg(x, y, 601);
                break;
        }
//  Adiciona um dos dois residuos aleatoriamente:
        if (mRandom.nextBoolean())
            addBrokenEgg(x, y, 11);
        else
            addBrokenEgg(x, y, 12);
    }

    /**
     * Returns a nonzero value of random sign in [-max,-1] or [1,max], so max 2 gives -2, -1, 1 or
     * 2. max must be positive, or nextInt throws.
     */
    private int getRandom (int max) {
        if (mRandom.nextBoolean())
            return mRandom.nextInt(max) + 1;
        else
            return -(mRandom.nextInt(max) + 1);
    }

    private void addBrokenEgg(float x, float y, int res) {
        final float vx;
        final float vy;

        vx = getRandom(DEF_MAX_SPEED_X);
        // nextInt(5)+1 is in 1..5, so vy is always in -5..-1 and never zero.
        vy = -(mRandom.nextInt(DEF_MAX_SPEED_Y) + 1);

        addNode(new Particle(x, y, vx, vy, res));
    }
}
