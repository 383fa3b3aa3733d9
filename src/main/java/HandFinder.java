import java.util.Vector;

/**
 * Finds the combinations in a hand for the computer seats. Each finder takes a hand sorted
 * ascending by id, leaves it unchanged and returns a new Vector holding the cards of every group
 * it finds, group after group. The cards of a group are in ascending id order, so the hand's
 * lowest card is the first card of any group it is in, and the groups come in ascending order as
 * BigTwoCanvas.beats ranks them, so the first group that beats the table is the smallest that does.
 */
public class HandFinder {

    /**
     * The rank runs a straight may take, each in id order: 3-7 up to 10-A, then 2-3-4-5-6 and
     * A-2-3-4-5, whose 2 sorts after the others.
     */
    private static final int[][] STRAIGHT_RANKS = {
            { 3, 4, 5, 6, 7 },
            { 4, 5, 6, 7, 8 },
            { 5, 6, 7, 8, 9 },
            { 6, 7, 8, 9, 10 },
            { 7, 8, 9, 10, 11 },
            { 8, 9, 10, 11, 12 },
            { 9, 10, 11, 12, 13 },
            { 10, 11, 12, 13, 14 },
            { 3, 4, 5, 6, 2 },
            { 3, 4, 5, 14, 2 } };

    /**
     * The cards whose rank the hand holds once, so that no card kept for a pair or more is
     * thrown away as a single.
     */
    public static Vector findSingles(Vector hand) {
        Vector found = new Vector();
        for (int index = 0; index < hand.size(); index++)
            if (cardsOfRank(hand, ((Card) hand.elementAt(index)).rank).size() == 1)
                found.addElement(hand.elementAt(index));
        return found;
    }

    public static Vector findPairs(Vector hand) {
        return flatten(findSets(hand, 2));
    }

    public static Vector findTriples(Vector hand) {
        return flatten(findSets(hand, 3));
    }

    public static Vector findQuads(Vector hand) {
        return flatten(findSets(hand, 4));
    }

    public static Vector findStraights(Vector hand) {
        return flatten(straights(hand, false));
    }

    public static Vector findFlushes(Vector hand) {
        Vector groups = new Vector();
        Vector keys = new Vector();
        for (int suit = 0; suit < 4; suit++) {
            Vector suited = new Vector();
            for (int index = 0; index < hand.size(); index++)
                if (((Card) hand.elementAt(index)).suit == suit)
                    suited.addElement(hand.elementAt(index));
            Vector found = new Vector();
            combine(suited, suited.size(), 5, new Card[5], found);
            for (int index = 0; index < found.size(); index++)
                addFive(groups, keys, (Card[]) found.elementAt(index));
        }
        return flatten(groups);
    }

    /**
     * A triple with a pair of another rank, ranked by the triple.
     */
    public static Vector findFullHouses(Vector hand) {
        return join(findSets(hand, 3), findSets(hand, 2));
    }

    /**
     * Four of a kind with any other card as its kicker, ranked by the four.
     */
    public static Vector findFourOfAKinds(Vector hand) {
        return join(findSets(hand, 4), findSets(hand, 1));
    }

    public static Vector findStraightFlushes(Vector hand) {
        return flatten(straights(hand, true));
    }

    /**
     * Each of the sets with each of the others of another rank, as five-card groups.
     */
    private static Vector join(Vector sets, Vector others) {
        Vector groups = new Vector();
        Vector keys = new Vector();
        for (int setIndex = 0; setIndex < sets.size(); setIndex++) {
            Card[] set = (Card[]) sets.elementAt(setIndex);
            for (int otherIndex = 0; otherIndex < others.size(); otherIndex++) {
                Card[] other = (Card[]) others.elementAt(otherIndex);
                if (other[0].rank != set[0].rank) {
                    Card[] group = new Card[5];
                    System.arraycopy(set, 0, group, 0, set.length);
                    System.arraycopy(other, 0, group, set.length, other.length);
                    addFive(groups, keys, group);
                }
            }
        }
        return flatten(groups);
    }

    /**
     * Every set of size cards of one rank, as Card arrays: ranks in id order, and within a rank
     * ordered by the highest card, which is the card beats compares.
     */
    private static Vector findSets(Vector hand, int size) {
        Vector groups = new Vector();
        for (int index = 0; index < hand.size(); ) {
            Vector sameRank = cardsOfRank(hand, ((Card) hand.elementAt(index)).rank);
            combine(sameRank, sameRank.size(), size, new Card[size], groups);
            index += sameRank.size();
        }
        return groups;
    }

    /**
     * Adds to groups every choice of size cards from the first end cards of pool, ordered by the
     * highest card, then the next highest. group[size - 1] is filled first.
     */
    private static void combine(Vector pool, int end, int size, Card[] group, Vector groups) {
        if (size == 0) {
            groups.addElement(copy(group));
            return;
        }
        for (int top = size - 1; top < end; top++) {
            group[size - 1] = (Card) pool.elementAt(top);
            combine(pool, top, size - 1, group, groups);
        }
    }

    /**
     * Every straight, one card of each rank of a run, or only those of one suit.
     */
    private static Vector straights(Vector hand, boolean flushOnly) {
        Vector groups = new Vector();
        Vector keys = new Vector();
        for (int run = 0; run < STRAIGHT_RANKS.length; run++) {
            Vector[] choices = new Vector[5];
            for (int position = 0; position < 5; position++)
                choices[position] = cardsOfRank(hand, STRAIGHT_RANKS[run][position]);
            Vector found = new Vector();
            product(choices, 0, new Card[5], found);
            for (int index = 0; index < found.size(); index++) {
                Card[] group = (Card[]) found.elementAt(index);
                if (!flushOnly || isOneSuit(group))
                    addFive(groups, keys, group);
            }
        }
        return groups;
    }

    private static void product(Vector[] choices, int position, Card[] group, Vector groups) {
        if (position == choices.length) {
            groups.addElement(copy(group));
            return;
        }
        for (int index = 0; index < choices[position].size(); index++) {
            group[position] = (Card) choices[position].elementAt(index);
            product(choices, position + 1, group, groups);
        }
    }

    /**
     * Sorts the five cards by id and files them among groups by the card beats compares. A
     * straight goes by its top card, which is the 5 of A-2-3-4-5 (element 2 in id order) and
     * otherwise element 4; a flush by the suit, then the id of its top card; a full house or four
     * of a kind by element 2, which belongs to the triple or the four. Straight flushes, which
     * beat every other straight and flush, come after them. Equal keys keep the order found.
     */
    private static void addFive(Vector groups, Vector keys, Card[] group) {
        for (int index = 1; index < group.length; index++)
            for (int back = index; back > 0 && group[back - 1].id > group[back].id; back--) {
                Card card = group[back];
                group[back] = group[back - 1];
                group[back - 1] = card;
            }
        int key = group[2].id;
        if (isRun(group)) {
            if (!(group[3].rank == 14 && group[4].rank == 2))
                key = group[4].id;
            if (isOneSuit(group))
                key += 1000;
        } else if (isOneSuit(group))
            key = group[4].suit * 64 + group[4].id;
        int position = keys.size();
        while (position > 0 && ((Integer) keys.elementAt(position - 1)).intValue() > key)
            position--;
        groups.insertElementAt(group, position);
        keys.insertElementAt(new Integer(key), position);
    }

    /**
     * Whether the ranks of the five cards, in id order, are one of the straight runs.
     */
    private static boolean isRun(Card[] group) {
        for (int run = 0; run < STRAIGHT_RANKS.length; run++) {
            int position = 0;
            while (position < 5 && group[position].rank == STRAIGHT_RANKS[run][position])
                position++;
            if (position == 5)
                return true;
        }
        return false;
    }

    private static Card[] copy(Card[] group) {
        Card[] copy = new Card[group.length];
        System.arraycopy(group, 0, copy, 0, group.length);
        return copy;
    }

    private static boolean isOneSuit(Card[] group) {
        for (int index = 1; index < group.length; index++)
            if (group[index].suit != group[0].suit)
                return false;
        return true;
    }

    private static Vector cardsOfRank(Vector hand, int rank) {
        Vector found = new Vector();
        for (int index = 0; index < hand.size(); index++)
            if (((Card) hand.elementAt(index)).rank == rank)
                found.addElement(hand.elementAt(index));
        return found;
    }

    private static Vector flatten(Vector groups) {
        Vector cards = new Vector();
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            Card[] group = (Card[]) groups.elementAt(groupIndex);
            for (int index = 0; index < group.length; index++)
                cards.addElement(group[index]);
        }
        return cards;
    }
}
