/*
 * Holds one pivot of a layout: its position as integers, a float location, a direction, a list of
 * integer ranges and the indexes of the slots it is linked to. A pivot is built either by parsing
 * a colon-separated string or by deep-copying another pivot. Both constructors go through the init
 * methods, which set a field only while it still holds its starting value. The getters return the
 * stored lists themselves, so callers share them with the pivot.
 */
package com.privodex.Moldiv.layout.model;

import java.util.ArrayList;

/**
 * 피벗
 */
public class Pivot {

    /**
     * None is the unset marker that initDirection checks, so a direction that parsed to None can
     * still be set by a later initDirection call.
     */
    private Direction direction = Direction.None;

    /**
     * -1 is the unset marker that initLocation checks, so a location of exactly -1 can still be
     * replaced later.
     */
    private float location = -1;

    // 피벗의 위치
    private ArrayList<Integer> position = null;

    // 피벗이 움직일 수 있는 경계 (상,하 or 좌,우)
    private ArrayList<ArrayList<Integer>> range = null;

    // 피벗의 연결된 타겟 슬롯
    private ArrayList<Integer> targets = null;

    /**
     * 방향
     */
    public enum Direction {
        None, Horizontal, Vertical, Horizontal_Diagonal, Vertical_Diagonal, All
    }

    /***** Init. Functions *****/

    public Pivot(String content) {

        // The expected form is position:location:direction:range:targets. For example,
        // "1,2:0.5:H:0,3-1,4:0,1" gives position [1,2], location 0.5, Horizontal, range
        // [[0,3],[1,4]] and targets [0,1]. Fewer than five parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric number throws NumberFormatException.
        String[] components = content.split(":");
        String[] components_position = components[0].split(",");
        String[] components_range = components[3].split("-");
        String[] components_targets = components[4].split(",");

        ArrayList<Integer> position = new ArrayList<>();
        for (String component : components_position) {
            position.add(Integer.parseInt(component));
        }

        // Each dash-separated group becomes its own inner list, reached by index i so each number
        // lands in the list just added.
        ArrayList<ArrayList<Integer>> range = new ArrayList<>();
        for (int i = 0; i < components_range.length; i++) {
            String[] components_xy = components_range[i].split(",");
            range.add(new ArrayList<Integer>());
            for (String component : components_xy) {
                range.get(i).add(Integer.parseInt(component));
            }
        }

        ArrayList<Integer> targets = new ArrayList<>();
        for (String component : components_targets) {
            targets.add(Integer.parseInt(component));
        }

        // Every field still holds its unset value at this point, so each init call assigns.
        this.initPosition(position);
        this.initLocation(Float.parseFloat(components[1]));
        this.initDirection(stringToDirection(components[2]));
        this.initRange(range);
        this.initTargets(targets);
    }

    public Pivot(Pivot pivot) {

        // Every list is rebuilt element by element so the copy shares no list with the source
        // pivot. Location is a float and direction an enum constant, so they are passed as they
        // are.
        ArrayList<Integer> position = new ArrayList<>();
        for (int _position : pivot.getPosition()) {
            position.add(_position);
        }

        ArrayList<ArrayList<Integer>> range = new ArrayList<>();
        for (ArrayList<Integer> _range : pivot.getRange()) {
            ArrayList<Integer> newRange = new ArrayList<>();
            range.add(newRange);
            for (int _range2 : _range) {
                newRange.add(_range2);
            }
        }

        ArrayList<Integer> targets = new ArrayList<>();
        for (int _targets : pivot.getTargets()) {
            targets.add(_targets);
        }


        this.initPosition(position);
        this.initLocation(pivot.getLocation());
        this.initDirection(pivot.getDirection());
        this.initRange(range);
        this.initTargets(targets);
    }

    /**
     * Assigns only while position is still null, so any later call is ignored. The list is stored,
     * not copied.
     */
    public void initPosition(ArrayList<Integer> position) {
        if (this.position == null) {
            this.position = position;
        }
    }

    public void initLocation(float location) {
        if (this.location == -1) {
            this.location = location;
        }
    }

    public void initDirection(Direction direction) {
        if (this.direction == Direction.None) {
            this.direction = direction;
        }
    }

    public void initRange(ArrayList<ArrayList<Integer>> range) {
        if (this.range == null) {
            this.range = range;
        }
    }

    public void initTargets(ArrayList<Integer> targets) {
        if (this.targets == null) {
            this.targets = targets;
        }
    }

    /**
     * Matching ignores case, so "h" and "v-dia" are accepted. Any other text yields None.
     */
    private static final Direction stringToDirection(String direction) {

        if (direction.equalsIgnoreCase("H")) {
            return Direction.Horizontal;
        } else if (direction.equalsIgnoreCase("V")) {
            return Direction.Vertical;
        } else if (direction.equalsIgnoreCase("H-DIA")) {
            return Direction.Horizontal_Diagonal;
        } else if (direction.equalsIgnoreCase("V-DIA")) {
            return Direction.Vertical_Diagonal;
        } else if (direction.equalsIgnoreCase("A")) {
            return Direction.All;
        }

        return Direction.None;
    }

    /***** Class Functions *****/

    public Direction getDirection() {
        return direction;
    }

    public float getLocation() {
        return location;
    }

    public ArrayList<Integer> getPosition() {
        return position;
    }

    public ArrayList<ArrayList<Integer>> getRange() {
        return range;
    }

    public ArrayList<Integer> getTargets() {
        return targets;
    }

}
