package com.privodex.Moldiv.layout.model;

import android.graphics.PointF;
import android.util.SparseArray;

import com.privodex.Util.JBMath;

import java.util.ArrayList;

/**
 * Applies a set of pivot moves to a Layout. Each pivot index maps to a destination point. The
 * pivot's target points move by one shared delta, which is clamped so that no target passes the
 * pivot's range points.
 */
public class LayoutVariation {

    // 기준이 되는 Layout 에서 움직이려는 Pivot Index 들.
    private SparseArray<PointF> pivotMove = null;

    public LayoutVariation() {

        pivotMove = new SparseArray<PointF>();

    }

    /**
     * A second put for the same pivot index replaces the earlier destination. The key must be a
     * valid index into the layout's pivot list, or pivots.get throws in applyToLayout.
     */
    public void addPivot(int pivotIndex, PointF destination) {
        pivotMove.put(pivotIndex, destination);
    }

    /**
     * Kept as an instance field, so its value outlives the call. It is only read right after being
     * set from movedDeltaY.
     */
    private float tempDY;
    /**
     * Changes the layout's point list in place and does nothing when the layout has no pivots.
     * Each pivot reads the points as earlier pivots left them, so pivot order changes the result.
     */
    public void applyToLayout(Layout layout)
    {

        ArrayList<Pivot> pivots = layout.getPivots();
        if (pivots != null)
        {

            // 이동된 위치는 pivotMove 에 적용되어 있다.

            // Points 가져오기
            ArrayList<PointF> points = layout.getPoints();

            // SparseArray keeps its keys sorted, so pivots are applied in ascending index order,
            // not in the order they were added.
            for (int pivotIndex = 0; pivotIndex < pivotMove.size(); pivotIndex++) {

                // Pivot Index
                int pivotIndexValue = pivotMove.keyAt(pivotIndex);

                // Pivot
                Pivot pivot = pivots.get(pivotIndexValue);

                // 이동된 좌표
                PointF movedPoint = pivotMove.get(pivotIndexValue);

                // 방향 타입
                Pivot.Direction directionType = pivot.getDirection();

                // Range
                ArrayList<ArrayList<Integer>> range = pivot.getRange();

                // Target
                // Target 이라면.. 이동시켜야 한다.
                ArrayList<Integer> targetIndices = pivot.getTargets();

                // Range[0] 중 가장 큰 좌표(이동 하한)를 가진 point 찾기
                int leftMostPointOfIndex = -1;
                // An empty Range[0] or Range[1] leaves the index at -1, and the later
                // points.get(-1) throws.
                for (int rangeIndex : range.get(0))
                {

                    // Only Horizontal compares x. Every other type compares y, so for All the x
                    // limits below come from the points picked by y.
                    if (leftMostPointOfIndex == -1
                            || (directionType == Pivot.Direction.Horizontal ? points.get(leftMostPointOfIndex).x : points.get(leftMostPointOfIndex).y)
                                < (directionType == Pivot.Direction.Horizontal ? points.get(rangeIndex).x : points.get(rangeIndex).y))
                    {
                        leftMostPointOfIndex = rangeIndex;
                    }

                }

                // Range[1] 중 가장 작은 좌표(이동 상한)를 가진 point 찾기
                int rightMostPointOfIndex = -1;
                for (int rangeIndex : range.get(1))
                {

                    if (rightMostPointOfIndex == -1
                            || (directionType == Pivot.Direction.Horizontal ? points.get(rightMostPointOfIndex).x : points.get(rightMostPointOfIndex).y)
                            > (directionType == Pivot.Direction.Horizontal ? points.get(rangeIndex).x : points.get(rangeIndex).y))
                    {
                        rightMostPointOfIndex = rangeIndex;
                    }

                }

                // Position
                // Position 의 두 Point 를 잇는 선 위에서 Location 에 해당하는 점이다.
                ArrayList<Integer> position = pivot.getPosition();
                // Built from the current points, so an earlier pivot that moved a Position point
                // shifts this base position too.
                PointF positionPoint = JBMath.getPointOnLine(points.get(position.get(0)), points.get(position.get(1)), pivot.getLocation());

                // Delta 좌표 얻기
                // 이동된 좌표에서 기존 위치를 빼서, 이동된 간격을 알 수 있다.
                float movedDeltaX = movedPoint.x - positionPoint.x;
                // Example: destination (120, 50) and position point (100, 50) give movedDeltaX 20
                // and movedDeltaY 0.
                float movedDeltaY = movedPoint.y - positionPoint.y;

                // Range 제한 검사는 처음 구한 간격으로 하고, 제한된 결과는 deltaX, deltaY 에 담는다.
                float deltaX = movedDeltaX;
                // One delta is shared by all targets. Each target can only tighten it. Example:
                // left limit 10, targets at x 30 and 25, movedDeltaX -25. The first target makes
                // deltaX -20 and the second makes it -15, so the targets end at 15 and 10.
                float deltaY = movedDeltaY;

                // Pivot 에 이동된 간격을 적용한다 :
                // - 이때, 방향 타입(Horizontal, Horizontal_Diagonal, Vertical, Vertical_Diagonal, All)에 따라 제한이 다르게 걸릴 수 있다.
                // - 따라서, 모든 Target 을 돌면서, 이동 간격을 방향 타입에 따라 제한을 건다.
                for (int targetIndexIndex = 0; targetIndexIndex < targetIndices.size(); targetIndexIndex++)
                {

                    // Target Point 의 기존 x 와 y
                    PointF rawPoint = points.get(targetIndices.get(targetIndexIndex));
                    float rawPointX = rawPoint.x;
                    float rawPointY = rawPoint.y;

                    // Range 의 끝 Point 에 걸리면 그 이상으로 이동할 수 없다.
                    if (directionType == Pivot.Direction.Horizontal || directionType == Pivot.Direction.Horizontal_Diagonal)
                    {

                        float directionLimitLeft = points.get(leftMostPointOfIndex).x;
                        float directionLimitRight = points.get(rightMostPointOfIndex).x;

                        // The second test keeps a tighter clamp set by an earlier target.
                        if (rawPointX + movedDeltaX < directionLimitLeft && deltaX < directionLimitLeft - rawPointX)
                        {
                            deltaX = directionLimitLeft - rawPointX;
                        }
                        if (rawPointX + movedDeltaX > directionLimitRight && deltaX > directionLimitRight - rawPointX)
                        {
                            deltaX = directionLimitRight - rawPointX;
                        }

                    }
                    else if (directionType == Pivot.Direction.Vertical || directionType == Pivot.Direction.Vertical_Diagonal)
                    {

                        float directionLimitLeft = points.get(leftMostPointOfIndex).y;
                        float directionLimitRight = points.get(rightMostPointOfIndex).y;

                        if (rawPointY + movedDeltaY < directionLimitLeft && deltaY < directionLimitLeft - rawPointY)
                        {
                            deltaY = directionLimitLeft - rawPointY;
                        }
                        if (rawPointY + movedDeltaY > directionLimitRight && deltaY > directionLimitRight - rawPointY)
                        {
                            deltaY = directionLimitRight - rawPointY;
                        }

                    }
                    else if (directionType == Pivot.Direction.All && targetIndexIndex == 0)
                    {

                        float directionLimitLeft = points.get(leftMostPointOfIndex).x;
                        float directionLimitRight = points.get(rightMostPointOfIndex).x;

                        if (rawPointX + movedDeltaX < directionLimitLeft && deltaX < directionLimitLeft - rawPointX)
                        {
                            deltaX = directionLimitLeft - rawPointX;
                        }
                        if (rawPointX + movedDeltaX > directionLimitRight && deltaX > directionLimitRight - rawPointX)
                        {
                            deltaX = directionLimitRight - rawPointX;
                        }

                        directionLimitLeft = points.get(leftMostPointOfIndex).y;
                        directionLimitRight = points.get(rightMostPointOfIndex).y;

                        tempDY = movedDeltaY;
                        if (rawPointY + tempDY < directionLimitLeft && deltaY < directionLimitLeft - rawPointY)
                        {
                            deltaY = directionLimitLeft - rawPointY;
                        }
                        if (rawPointY + tempDY > directionLimitRight && deltaY > directionLimitRight - rawPointY)
                        {
                            deltaY = directionLimitRight - rawPointY;
                        }

                    }

                    // 대각인 경우, 기울기를 구해서 비례 길이를 구해서 넣어야 한다.
                    if (directionType == Pivot.Direction.Horizontal_Diagonal)
                    {

                        deltaY = (float) Math.tan(JBMath.getDegreeBetween(new PointF(points.get(leftMostPointOfIndex).x, points.get(leftMostPointOfIndex).y), new PointF(points.get(rightMostPointOfIndex).x, points.get(rightMostPointOfIndex).y))) * deltaX;

                    }
                    else if (directionType == Pivot.Direction.Vertical_Diagonal)
                    {

                        // tan(PI/2 - angle) is the cotangent, so deltaX = deltaY / tan(angle). A
                        // vertical range line (angle PI/2) gives deltaX 0.
                        deltaX = (float) Math.tan(Math.PI / 2 - JBMath.getDegreeBetween(new PointF(points.get(leftMostPointOfIndex).x, points.get(leftMostPointOfIndex).y), new PointF(points.get(rightMostPointOfIndex).x, points.get(rightMostPointOfIndex).y))) * deltaY;

                    }


                }

                // Target Points 에 위에서 구한 Delta 값들을 적용한다.
                for (int targetIndexIndex = 0; targetIndexIndex < targetIndices.size(); targetIndexIndex++)
                {

                    // This second pass runs only after the clamping loop, so every target gets the
                    // same final delta.
                    int targetPointIndexValue = targetIndices.get(targetIndexIndex);
                    PointF targetPoint = points.get(targetPointIndexValue);

                    // 수평이동만 가능한 Pivot 이라면, targetIndexIndex에 관계 없이 수평방향으로 이동시킨다.
                    // 즉, x축 좌표 값만 변경된다.
                    float newPointX;
                    float newPointY;
                    if (directionType == Pivot.Direction.Horizontal)
                    {
                        newPointX = targetPoint.x + deltaX;
                        newPointY = targetPoint.y;
                    }

                    // 대각선 이동 가능한 Pivot 이라면
                    else if (directionType == Pivot.Direction.Horizontal_Diagonal || directionType == Pivot.Direction.Vertical_Diagonal)
                    {

                        // 첫번째 지점 일 때는, 위에서 구한 X와 Y의 좌표가 둘다 적용된다.
                        if (targetIndexIndex == 0)
                        {

                            newPointX = targetPoint.x + deltaX;
                            newPointY = targetPoint.y + deltaY;

                        }
                        // 그 이후의 지점들은 Horizontal_Diagonal 이면 수평 방향으로 이동한다.
                        else if (directionType == Pivot.Direction.Horizontal_Diagonal)
                        {
                            newPointX = targetPoint.x + deltaX;
                            newPointY = targetPoint.y;
                        }
                        // Vertical_Diagonal 이면 위/아래로 이동한다.
                        else
                        {
                            newPointX = targetPoint.x;
                            newPointY = targetPoint.y + deltaY;
                        }

                    }

                    // 수직 이동만 가능한 Pivot 이라면, targetIndexIndex에 관계 없이 수직방향으로 이동시킨다.
                    // 즉, y축 좌표 값만 변경된다.
                    else if (directionType == Pivot.Direction.Vertical)
                    {
                        newPointX = targetPoint.x;
                        newPointY = targetPoint.y + deltaY;
                    }
                    else if (directionType == Pivot.Direction.All)
                    {
                        // 첫번째 지점 일 때는, 위에서 구한 X와 Y의 좌표가 둘다 적용된다.
                        if (targetIndexIndex == 0)
                        {

                            newPointX = targetPoint.x + deltaX;
                            newPointY = targetPoint.y + deltaY;
                        }
                        // 그 이후의 지점들은..
                        else
                        {
                            // targetIndexIndex가 짝수와 홀수에 따라 연동해서 이동된다.
                            // 짝수일 때는 단순 위/아래로 이동한다.
                            // 홀수일 때는 수평 방향으로 이동한다.
                            if (targetIndexIndex % 2 == 0)
                            {
                                newPointX = targetPoint.x;
                                newPointY = targetPoint.y + deltaY;
                            }
                            else
                            {
                                newPointX = targetPoint.x + deltaX;
                                newPointY = targetPoint.y;
                            }
                        }
                    }
                    else
                    {
                        newPointX = 0.0f;
                        newPointY = 0.0f;
                    }

                    // 새로운 좌표를 적용한다.
                    points.remove(targetPointIndexValue);
                    points.add(targetPointIndexValue, new PointF(newPointX, newPointY));

                }


            }

        }

    }

}
