package pl.telverex.fibargroup;

import static org.junit.Assert.*;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.data.Room;

/** The rules DataHelper keeps the rooms' order by. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    private static List<Room> rooms(long... ids) {
        List<Room> rooms = new ArrayList<Room>();
        for (long id : ids) {
            Room room = new Room();
            room.setId(id);
            rooms.add(room);
        }
        return rooms;
    }

    @Test
    public void storedRoomOrderSortsByPositionAndDropsRoomsItDoesNotList() {
        LinkedHashMap<Long, Room> order = DataHelper.getRoomsOrder(new String[] { "12_1", "7_0", "99_2" }, rooms(5, 7, 12));

        assertEquals(Arrays.asList(7L, 12L), new ArrayList<Long>(order.keySet()));
        assertEquals(1, order.get(12L).getRoomOrder());
    }

    @Test
    public void positionNineHundredNinetyNineMeansTheDefaultOrder() {
        LinkedHashMap<Long, Room> order = DataHelper.getRoomsOrder(new String[] { "12_999", "7_0" }, rooms(5, 7, 12));

        assertEquals(Arrays.asList(5L, 7L, 12L), new ArrayList<Long>(order.keySet()));
        assertEquals(2, order.get(12L).getRoomOrder());
    }

    @Test
    public void generatedOrderReadsBackToTheSameOrder() {
        LinkedHashMap<Long, Room> order = DataHelper.getRoomsOrder(new String[] { "12_0", "5_1", "7_2" }, rooms(5, 7, 12));
        String stored = DataHelper.generateRoomsOrder(order);

        assertEquals("12_0,5_1,7_2", stored);
        assertEquals(new ArrayList<Long>(order.keySet()),
                new ArrayList<Long>(DataHelper.getRoomsOrder(stored.split(","), rooms(5, 7, 12)).keySet()));
    }
}
