package mod_quanovio;

/**
 * A dice whose values are the eight directions, 0 to 7.
 */
public class SpinningBottleItem extends DiceItem {
    @Override
    protected int randomValue() {
        return RANDOM.nextInt(8);
    }
}
