// Stand-in for Minecraft's net.minecraft.nbt.ListTag (not served here): an NBT list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /**
     * No element type check is made here, while the game throws UnsupportedOperationException when
     * a tag of another type is added to a non-empty list.
     */
    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    public double getDouble(int index) {
        // Any numeric element counts here, an int included, while the game's getDouble gives 0.0
        // for anything but a double tag.
        return index < list.size() && list.get(index) instanceof NumericTag number ? number.getAsNumber().doubleValue() : 0.0;
    }

    @Override
    public String getAsString() {
        return list.stream().map(Tag::getAsString).collect(Collectors.joining(",", "[", "]"));
    }
}
