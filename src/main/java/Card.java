/**
 * One of the 52 cards. Ids run four to a rank from the threes up: ids 1-4 are the threes, 41-44
 * the kings, 45-48 the aces (rank 14) and 49-52 the twos (rank 2). Within a rank the suit is
 * (id - 1) % 4, diamonds lowest, so id 1 is the three of diamonds. Cards are compared by identity.
 */
public class Card {

    public int id;
    public int rank;
    public int suit;

    public Card(int id) {
        this.id = id;
        rank = (id - 1) / 4 + 3;
        if (rank == 15)
            rank = 2;
        suit = (id - 1) % 4;
    }
}
