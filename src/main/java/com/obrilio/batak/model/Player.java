/*
 * Holds one seat's hand, its per-suit card counts, its bid, its decision and its trick counter,
 * and puts that hand on the game layout as card views. Cards come in through setCards or addCard,
 * which stamp each card with this seat's turn and count it per suit. The AI choice from
 * CardSelectionAI goes to preDropCard, which either taps an already shown card view or adds a new
 * dropped-card view, and then takes the card out of the hand. The scoring methods compare the
 * trick counter with the bid.
 */
package com.obrilio.batak.model;

import android.content.Context;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.CompetitorIskambilView;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.components.OwnGommeli358IskambilView;
import com.obrilio.batak.components.OwnGommeliIskambilView;
import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.eslibatak.EsliBatakLevelGame;
import com.obrilio.batak.gameplay.CardSelectionAI;
import com.obrilio.batak.gommeli.Gommeli358BatakGame;
import com.obrilio.batak.gommeli.Gommeli358BatakLevelGame;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.gommeli.GommeliBatakLevelGame;

import java.util.ArrayList;
import java.util.HashMap;

public class Player {

    public static final int NOT_DECIDED = 0;
    public static final int NOT_PASSED = 1;
    public static final int PASSED = 2;
    /**
     * turn is compared with ME in addCardsToScreen: seat ME gets own-hand views, and every other
     * seat gets open competitor views.
     */
    public static final int ME = 0;
    public static final int COMPETITOR = 1;

    private BaseBatakGame batakGame;
    /**
     * compPoint is raised by addPoint and replaced by setCompPoint, and the scoring methods read
     * it against the bid. trumpCradType is passed to the AI selection.
     */
    private int turn, decison = 0, bid, selectedType = 0, compPoint, trumpCradType;
    private Context context;
    private ArrayList<IskambilModel> cards = new ArrayList<IskambilModel>();
    /**
     * Keyed by card type. Both addCardCount and removeCardCount clear the entry's canDropTrumpCard
     * flag, so only setPlayerCardCountVisible(type, true) leaves it set.
     */
    private HashMap<Integer, CardCount> cardsCounts = new HashMap<Integer, CardCount>();

    public Player(Context context, BaseBatakGame batakGame, int turn) {
        this.batakGame = batakGame;
        this.turn = turn;
        this.context = context;
    }

    /**
     * A null card is ignored. Otherwise the card is stamped with this seat's turn before it is
     * stored and counted.
     */
    public void addCard(IskambilModel card) {
        if (card == null)
            return;
        card.turn = turn;
        cards.add(card);
        addCardCount(card);
    }

    /**
     * The first card of a type creates an entry with count 1. Later cards of that type add to it.
     */
    public void addCardCount(IskambilModel card) {
        if (cardsCounts.containsKey(card.type)) {
            CardCount cardCount = cardsCounts.get(card.type);
            cardCount.count++;
            cardCount.canDropTrumpCard = false;
            cardsCounts.put(card.type, cardCount);
        } else {
            CardCount cardCount = new CardCount();
            cardCount.count = 1;
            cardCount.canDropTrumpCard = false;
            cardsCounts.put(card.type, cardCount);
        }
    }

    /**
     * If the counter is 0, or this seat is the bidder and holds fewer tricks than the game bid,
     * the counter is overwritten with the negated bid and returned. With a bid of 7, a bidder with
     * 5 tricks stores and returns -7. Any other seat keeps its trick count.
     */
    public int calculateCompPoint() {
        if (compPoint == 0
                || (turn == batakGame.getWhoBid() && compPoint < batakGame
                .getBid())) {
            compPoint = -(batakGame.getBid());
        }
        return compPoint;
    }

    /**
     * Tricks minus this player's own bid. For example, 6 tricks on a bid of 5 gives 1.
     */
    public int calculateCompPointFor358() {
        return compPoint - getBid();
    }

    /**
     * A zero bid scores 50 when no trick was taken and -50 otherwise. With a bid of 4: 3 tricks
     * gives -40, 5 tricks gives 40 + 1 = 41, and 7 tricks (bid + 3 or more) gives -40 again.
     */
    public int calculateCompPointForKozMaca() {
        if (getBid() == 0) {
            if (compPoint == 0) {
                return 50;
            } else {
                return -50;
            }
        }

        if (compPoint < getBid()) {
            return getBid() * -10;
        } else if (compPoint < (getBid() + 3)) {
            int overtricks = compPoint - getBid();
            int bidPoints = 10 * getBid();
            return bidPoints + overtricks;
        } else {
            return getBid() * -10;
        }
    }

    /**
     * Lowers the suit count, marks the view as dropped, and moves it down to the drop-card index
     * so it draws among the dropped cards. A view at index 0 is not moved. The game is then told
     * which seat dropped.
     */
    public void dropCard(BaseIskambilView iskambilView) {
        removeCardCount(iskambilView.getIskambilModel());
        iskambilView.setCardType(BaseIskambilView.DROPPED_CARD);
        int viewIndex = batakGame.indexOfChild(iskambilView);
        if (viewIndex > 0) {
            batakGame.removeViewAt(viewIndex);
            batakGame.addView(iskambilView, batakGame.getDropCardsCount());
        }
        batakGame.postDropCard(iskambilView, turn);
    }

    /**
     * Returns the highest-numbered card of the given type, keeping the first one found on ties.
     * Returns null when the hand holds none of that type.
     */
    public IskambilModel getBiggerCardInThisType(int type) {
        IskambilModel biggestCard = null;
        for (int i = 0; i < cards.size(); i++) {
            if (type == cards.get(i).type) {
                if (biggestCard == null) {
                    biggestCard = cards.get(i);
                } else {
                    if (biggestCard.number < cards.get(i).number) {
                        biggestCard = cards.get(i);
                    }
                }
            }
        }
        return biggestCard;
    }

    public int getBid() {
        return bid;
    }

    public ArrayList<IskambilModel> getCards() {
        return cards;
    }

    public HashMap<Integer, CardCount> getCardsCounts() {
        return cardsCounts;
    }

    public int getCompPoint() {
        return compPoint;
    }

    public int getDecison() {
        return decison;
    }

    /**
     * Finds the view on the layout whose model has the same number and type as the hand card at
     * this index, and returns the first match. Returns null for an index past the hand or when no
     * view matches.
     */
    public BaseIskambilView getSelectedIskambilView(int index) {
        if (cards != null && cards.size() > index) {
            IskambilModel wantedCard = cards.get(index);
            for (int i = 0; i < batakGame.getChildCount(); i++) {
                if (batakGame.getChildAt(i) instanceof BaseIskambilView) {
                    BaseIskambilView iskambilView = (BaseIskambilView) batakGame.getChildAt(i);
                    if (wantedCard.number == iskambilView.getIskambilModel().number && wantedCard.type == iskambilView.getIskambilModel().type) {
                        return iskambilView;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the lowest-numbered card of any type, or null for an empty hand.
     */
    public IskambilModel getSmallestCard() {
        IskambilModel smallestCard = null;
        for (int i = 0; i < cards.size(); i++) {
            if (smallestCard == null) {
                smallestCard = cards.get(i);
            } else {
                if (smallestCard.number > cards.get(i).number) {
                    smallestCard = cards.get(i);
                }
            }
        }
        return smallestCard;
    }

    /**
     * Returns an index into this hand. In the paired games the partner seat is the one opposite,
     * (bidder + 2) % 4: with bidder 1 the partner is 3. The bidder and its partner each pass the
     * other's hand to selectBestOneForEsli. The two other seats use selectBestOneForEsliAgainist
     * with the bidder's partner's hand. Every other game uses selectBestOne without a partner
     * hand.
     */
    public int getSuitableCardForCompetitors() {
        if (batakGame instanceof EsliBatakGame) {
            if (batakGame.getWhoBid() == turn) {// I bid meaning myself and my arkadas will protect [i]
                int arkadasTurn = (batakGame.getWhoBid() + 2) % 4;
                Player arkadas = ((EsliBatakGame) batakGame).getPlayer(arkadasTurn);
                return CardSelectionAI.selectBestOneForEsli(context, getTurn(), trumpCradType, batakGame.getDropCards(), cards, arkadas.getCards(), batakGame.getAllDroppedCards(), batakGame.getGameMode(), batakGame.getWhoBid(),
                        batakGame.getPlayers(), batakGame.isKozKesilemeli());
            } else if ((batakGame.getWhoBid() + 2) % 4 == turn) {// arkadas has bid, [i] should protect [Arkadas]
                int arkadasTurn = batakGame.getWhoBid();
                Player arkadas = ((EsliBatakGame) batakGame).getPlayer(arkadasTurn);
                return CardSelectionAI.selectBestOneForEsli(context, getTurn(), trumpCradType, batakGame.getDropCards(), cards, arkadas.getCards(), batakGame.getAllDroppedCards(), batakGame.getGameMode(), batakGame.getWhoBid(),
                        batakGame.getPlayers(), batakGame.isKozKesilemeli());
            } else {// playing against the bidding pair
                int arkadasTurn = (batakGame.getWhoBid() + 2) % 4;
                Player arkadas = ((EsliBatakGame) batakGame).getPlayer(arkadasTurn);
                return CardSelectionAI.selectBestOneForEsliAgainist(context, getTurn(), trumpCradType, batakGame.getDropCards(), cards, arkadas.getCards(), batakGame.getAllDroppedCards(), batakGame.getGameMode(), batakGame.getWhoBid(),
                        batakGame.getPlayers(), batakGame.isKozKesilemeli());
            }

        } else if (batakGame instanceof EsliBatakLevelGame) {
            if (batakGame.getWhoBid() == turn) {// I bid meaning myself and my arkadas will protect [i]
                int arkadasTurn = (batakGame.getWhoBid() + 2) % 4;
                Player arkadas = ((EsliBatakLevelGame) batakGame).getPlayer(arkadasTurn);
                return CardSelectionAI.selectBestOneForEsli(context, getTurn(), trumpCradType, batakGame.getDropCards(), cards, arkadas.getCards(), batakGame.getAllDroppedCards(), batakGame.getGameMode(), batakGame.getWhoBid(),
                        batakGame.getPlayers(), batakGame.isKozKesilemeli());
            } else if ((batakGame.getWhoBid() + 2) % 4 == turn) {// arkadas has bid, [i] should protect [Arkadas]
                int arkadasTurn = batakGame.getWhoBid();
                Player arkadas = ((EsliBatakLevelGame) batakGame).getPlayer(arkadasTurn);
                return CardSelectionAI.selectBestOneForEsli(context, getTurn(), trumpCradType, batakGame.getDropCards(), cards, arkadas.getCards(), batakGame.getAllDroppedCards(), batakGame.getGameMode(), batakGame.getWhoBid(),
                        batakGame.getPlayers(), batakGame.isKozKesilemeli());
            } else {// playing against the bidding pair
                int arkadasTurn = (batakGame.getWhoBid() + 2) % 4;
                Player arkadas = ((EsliBatakLevelGame) batakGame).getPlayer(arkadasTurn);
                return CardSelectionAI.selectBestOneForEsliAgainist(context, getTurn(), trumpCradType, batakGame.getDropCards(), cards, arkadas.getCards(), batakGame.getAllDroppedCards(), batakGame.getGameMode(), batakGame.getWhoBid(),
                        batakGame.getPlayers(), batakGame.isKozKesilemeli());
            }
        } else {
            return CardSelectionAI.selectBestOne(context, getTurn(), trumpCradType, batakGame.getDropCards(), cards, batakGame.getAllDroppedCards(), batakGame.getGameMode(), batakGame.getWhoBid(),
                    batakGame.getPlayers(), batakGame.isKozKesilemeli());
        }
    }

    public int getSelectedType() {
        return selectedType;
    }

    public int getTurn() {
        return turn;
    }

    /**
     * Tests for card number 11 or higher.
     */
    public boolean hasAnyCardBiggerThanTen() {
        if (cards == null || cards.size() == 0) {
            return false;
        }
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).number >= 11) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the AI for a card index.
     */
    public void preDropCard() {
        int cardIndex = getSuitableCardForCompetitors();
        // the selected index must be inside the hand
        if (cards.size() <= cardIndex)
            return;

        // In pair mode, for these bidder/game-turn pairs the chosen card already has a view on
        // screen (an own view or an open competitor view), so that view's drop is simulated. If
        // the view is of another class, nothing is shown. Every other case adds a new competitor
        // card view at the drop-card index.
        if (batakGame.getGameMode() == BaseBatakGame.ESLI_MODE && batakGame.getWhoBid() == 2 && batakGame.getTurn() == 0) {
            BaseIskambilView iv = getSelectedIskambilView(cardIndex);
            if (iv instanceof OwnIskambilView) {
                ((OwnIskambilView) iv).simulateDropCard();
            }
        } else {
            if (batakGame.getGameMode() == BaseBatakGame.ESLI_MODE && batakGame.getWhoBid() == 1 && batakGame.getTurn() == 3) {
                BaseIskambilView iv = getSelectedIskambilView(cardIndex);
                if (iv instanceof CompetitorOpenIskambilView) {
                    ((CompetitorOpenIskambilView) iv).simulateDropCard();
                }
            } else {
                if (batakGame.getGameMode() == BaseBatakGame.ESLI_MODE && batakGame.getWhoBid() == 3 && batakGame.getTurn() == 1) {
                    BaseIskambilView iv = getSelectedIskambilView(cardIndex);
                    if (iv instanceof CompetitorOpenIskambilView) {
                        ((CompetitorOpenIskambilView) iv).simulateDropCard();
                    }
                } else {
                    int childCount = batakGame.getDropCardsCount();
                    batakGame.addView(new CompetitorIskambilView(context, batakGame, cards.get(cardIndex), childCount, turn, this, batakGame.getGameMode(), batakGame.isKozKesilemeli()), childCount);
                }
            }
        }
        // Runs after the view has read cards.get(cardIndex); removing first would shift the index.
        // The card leaves the hand even when no matching view was found.
        removeSelectedOwnCard(cards.get(cardIndex));
    }

    public void removeCard(int index) {
        cards.remove(index);
    }

    /**
     * Counts stop at 0. A type that was never counted gets a new entry with count 0.
     */
    public void removeCardCount(IskambilModel card) {
        if (cardsCounts.containsKey(card.type)) {
            CardCount cardCount = cardsCounts.get(card.type);
            cardCount.count--;
            if (cardCount.count < 0) {
                cardCount.count = 0;
            }
            cardCount.canDropTrumpCard = false;
            cardsCounts.put(card.type, cardCount);
        } else {
            CardCount cardCount = new CardCount();
            cardCount.count = 0;
            cardCount.canDropTrumpCard = false;
            cardsCounts.put(card.type, cardCount);
        }
    }

    /**
     * Removes only the first card with the same number and type. That card is added to the game's
     * dropped cards and the dropped counter is raised. Nothing happens when no card matches.
     */
    public void removeSelectedOwnCard(IskambilModel selectedCard) {
        for (int i = 0; i < cards.size(); i++) {
            IskambilModel iskambilModel = cards.get(i);
            if (iskambilModel.number == selectedCard.number && iskambilModel.type == selectedCard.type) {
                batakGame.addAllDroppedCards(iskambilModel);
                cards.remove(i);
                batakGame.increaseDroppedCardsCount();
                break;
            }
        }
    }

    /**
     * Same match as removeSelectedOwnCard, but the card is not recorded as dropped and the dropped
     * counter is not raised.
     */
    public void removeSelectedOwnCardForGommeli(IskambilModel selectedCard) {
        for (int i = 0; i < cards.size(); i++) {
            IskambilModel iskambilModel = cards.get(i);
            if (iskambilModel.number == selectedCard.number && iskambilModel.type == selectedCard.type) {
                cards.remove(i);
                break;
            }
        }
    }

    /**
     * Builds a new list through addCard, so nulls are skipped and each card is stamped and
     * counted. The existing cardsCounts map is not cleared first.
     */
    public void setCards(ArrayList<IskambilModel> cards) {
        this.cards = new ArrayList<IskambilModel>();
        for (int i = 0; i < cards.size(); i++) {
            addCard(cards.get(i));
        }
    }

    /**
     * With canDrop, the type's entry is replaced by one with count 0 and the flag set. Without it,
     * the flag is cleared on the entries found under keys 0 through size-1.
     */
    public void setPlayerCardCountVisible(int type, boolean canDrop) {
        if (canDrop) {
            CardCount cardCount = new CardCount();
            cardCount.count = 0;
            cardCount.canDropTrumpCard = canDrop;
            cardsCounts.put(type, cardCount);
        } else {

            for (int k = 0; k < cardsCounts.size(); k++) {
                CardCount cardCount = cardsCounts.get(k);
                if (cardCount != null) {
                    cardCount.canDropTrumpCard = false;
                    cardsCounts.put(k, cardCount);
                }
            }
        }
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    /**
     * Stores the given list itself. Cards are not stamped with a turn and not counted.
     */
    public void setCardsForOnline(ArrayList<IskambilModel> cards) {
        this.cards = cards;
    }

    public void removeCard(IskambilModel card) {
        if (card == null)
            return;
        cards.remove(card);
    }

    /**
     * Sorts and re-stamps the hand, then adds one view per card at the end of the layout, passing
     * the card's hand position i. For seat ME the view class depends on the game class: one for
     * the two Gommeli games, one for the two Gommeli358 games, and OwnIskambilView for the rest.
     */
    public void addCardsToScreen() {

        setCards(batakGame.sortCards(getCards()));
        if (cards == null)
            return;
        for (int i = 0; i < cards.size(); i++) {
            if (turn == ME) {

                if (batakGame instanceof GommeliBatakGame || batakGame instanceof GommeliBatakLevelGame) {
                    batakGame.addView(new OwnGommeliIskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this, true, batakGame.getGameMode(), batakGame.isKozKesilemeli()), batakGame.getChildCount());

                } else if (batakGame instanceof Gommeli358BatakGame || batakGame instanceof Gommeli358BatakLevelGame) {
                    batakGame.addView(new OwnGommeli358IskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this, true, batakGame.getGameMode(), batakGame.isKozKesilemeli()), batakGame.getChildCount());

                } else {
                    batakGame.addView(new OwnIskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this, batakGame.getGameMode(), batakGame.isKozKesilemeli()), batakGame.getChildCount());
                }
            } else {

                batakGame.addView(new CompetitorOpenIskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this, batakGame.getGameMode(), batakGame.isKozKesilemeli()), batakGame.getChildCount());
            }

        }
    }

    /**
     * Same as addCardsToScreen(), but the Gommeli own views get isOpenedForUser instead of true.
     */
    public void addCardsToScreen(boolean isOpenedForUser) {
        setCards(batakGame.sortCards(getCards()));

        for (int i = 0; i < cards.size(); i++) {

            if (turn == ME) {

                if (batakGame instanceof GommeliBatakGame || batakGame instanceof GommeliBatakLevelGame) {
                    batakGame.addView(new OwnGommeliIskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this, isOpenedForUser, batakGame.getGameMode(), batakGame.isKozKesilemeli()), batakGame.getChildCount());

                } else if (batakGame instanceof Gommeli358BatakGame || batakGame instanceof Gommeli358BatakLevelGame) {
                    batakGame.addView(new OwnGommeli358IskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this, isOpenedForUser, batakGame.getGameMode(), batakGame.isKozKesilemeli()), batakGame.getChildCount());

                } else {
                    batakGame.addView(new OwnIskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this, batakGame.getGameMode(), batakGame.isKozKesilemeli()), batakGame.getChildCount());
                }
            } else {

                batakGame.addView(new CompetitorOpenIskambilView(context, batakGame, cards.get(i), batakGame.getChildCount(), i, turn, this, batakGame.getGameMode(), batakGame.isKozKesilemeli()), batakGame.getChildCount());
            }
        }
    }

    /**
     * Shows the given card as dropped for playerTurn, then takes it out of this hand and records
     * it as dropped.
     */
    public void preDropCard(IskambilModel selectedCard, int playerTurn) {
        int childCount = batakGame.getDropCardsCount();
        batakGame.addView(new CompetitorIskambilView(context, batakGame, selectedCard, childCount, playerTurn, this, batakGame.getGameMode(), batakGame.isKozKesilemeli()), childCount);
        removeSelectedOwnCard(selectedCard);
    }

    public void addPoint() {
        compPoint++;
    }

    /**
     * Replaces the hand with an empty list. The suit counts are left unchanged.
     */
    public void removeCards() {
        cards = new ArrayList<IskambilModel>();
    }

    public void setCompPoint(int compPoint) {
        this.compPoint = compPoint;
    }

    public void setDecison(int decison) {
        this.decison = decison;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public void setTrumpCradType(int trumpCradType) {
        this.trumpCradType = trumpCradType;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }


}
