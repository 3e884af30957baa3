// Stand-in for Minecraft's AgeableMob: an animal's age, below 0 while a baby, above 0 until it can breed again.
package net.minecraft.world.entity;

/**
 * Nothing here moves age toward 0; Minecraft's mob does so each tick.
 */
public class AgeableMob extends Entity {
    private int age;
    private boolean ageLocked;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isAgeLocked() {
        return ageLocked;
    }

    public void setAgeLocked(boolean ageLocked) {
        this.ageLocked = ageLocked;
    }
}
