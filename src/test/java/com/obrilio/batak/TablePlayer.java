package com.obrilio.batak;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.BidSelectionLayout;
import com.obrilio.batak.components.ChangeCardLayout;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.components.OwnGommeli358IskambilView;
import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.components.TrumpSelectLayout;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.ToIntFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Sits at the game table as a person: looks at the screen, taps what is asked, until a result dialog shows. */
final class TablePlayer {
    private static final int[] SUIT_BUTTONS = {R.id.clubBtn, R.id.diamondBtn, R.id.spadeBtn, R.id.heartBtn};
    private static final String[] COUNTERS = {"previousPointForOwn", "previousPointForFirstComp", "previousPointForSecondComp"};

    private final Activity activity;
    /** Tag of the bid button to tap at the player's next bid, instead of the usual choice. */
    Integer nextBid;
    /** Whether play() returns an alert (such as an offer) instead of answering it yes as a rule popup. */
    boolean stopAtAlerts;
    /** Whether play() returns, with no dialog, once a partner's hand lies open. */
    boolean stopAtOpenHand;
    int handsContinued;
    private int biddenHand;

    TablePlayer(Activity activity) {
        this.activity = activity;
    }

    BaseBatakGame game() {
        return first(activity.getWindow().getDecorView(), BaseBatakGame.class);
    }

    /** Plays on until the final ranking (or another dialog the table does not know) is showing, and returns it. */
    Dialog play() {
        boolean acted = true;
        for (int step = 0; step < 5000; step++) {
            AppRunner.idle(acted ? 800 : 200);
            acted = true;
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                View cont = d.findViewById(R.id.continueBtn);
                // A rule popup, the buried cards, a hand's ranking: read and go on.
                if (d instanceof AlertDialog && !stopAtAlerts) {
                    ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else if (d.findViewById(R.id.firstCardImg) != null) {
                    cont.performClick();
                } else if (d.findViewById(R.id.repeatGameBtn) != null && cont.isShown()
                        && !d.findViewById(R.id.repeatGameBtn).isShown()
                        && !"Puan Sayfasına Git".contentEquals(((TextView) cont).getText())) {
                    handsContinued++;
                    cont.performClick();
                } else {
                    return d;
                }
                continue;
            }
            BaseBatakGame game = game();
            if (game == null) {
                acted = false;
            } else if (stopAtOpenHand && first(game, CompetitorOpenIskambilView.class) != null) {
                return null;
            } else if (first(game, BidSelectionLayout.class) != null) {
                bid(first(game, BidSelectionLayout.class)).performClick();
            } else if (first(game, TrumpSelectLayout.class) != null) {
                first(game, TrumpSelectLayout.class).findViewById(SUIT_BUTTONS[longestSuit(game)]).performClick();
            } else if (first(game, ChangeCardLayout.class) != null) {
                selectCards(game);
                first(game, ChangeCardLayout.class).findViewById(R.id.changeCardBtn).performClick();
            } else {
                acted = playCard(game);
            }
        }
        fail("the game did not come to a result");
        return null;
    }

    /** Lets the table run, without acting, until a view of the given type shows in the game. */
    <T extends View> T await(Class<T> type) {
        await(() -> game() != null && first(game(), type) != null, "no " + type.getSimpleName() + " came");
        return first(game(), type);
    }

    /** Lets the table run, without acting, until the condition holds; fails with the message if it does not come. */
    private void await(BooleanSupplier condition, String message) {
        for (int i = 0; i < 100; i++) {
            AppRunner.idle(200);
            if (condition.getAsBoolean())
                return;
        }
        fail(message);
    }

    /** Re-deals the hand just dealt so that the given seat holds the 13 highest, or the 13 lowest, cards. */
    static void deal(BaseBatakGame game, int seat, boolean highest) {
        List<IskambilModel> deck = new ArrayList<>();
        game.getPlayers().forEach(p -> deck.addAll(p.getCards()));
        deck.sort(Comparator.comparingInt(c -> highest ? -c.number : c.number));
        for (int i = 0; i < game.getPlayers().size(); i++) {
            Player player = game.getPlayers().get((seat + i) % game.getPlayers().size());
            player.getCardsCounts().clear();
            player.setCards(new ArrayList<>(deck.subList(13 * i, 13 * i + 13)));
        }
    }

    /**
     * Re-deals the 3-5-8 hand just dealt, before its exchanges start: the own player owes each
     * competitor two cards, holds one club and one diamond (the aces), and the first and second
     * competitors hold the other clubs and diamonds, so his second exchange with each gives back
     * the low card he got in the first. The own player opens, so he bids 8 and the second
     * competitor, bidding 5, exchanges before the first.
     */
    static void stackExchanges(BaseBatakGame game) throws ReflectiveOperationException {
        int[] others = {0};
        redeal(game, card -> {
            if (card.type == IskambilModel.CLUB || card.type == IskambilModel.DIAMOND)
                return card.number == IskambilModel.AS ? 0 : 1 + card.type;
            int seat = others[0] < 14 ? 0 : (others[0] - 10) / 4;
            others[0]++;
            return seat;
        }, new int[] {-4, 2, 2}, 0);
    }

    /**
     * Re-deals the 3-5-8 hand just dealt, before its exchanges start, so that a chain ends on steps
     * with no card to take: the second competitor opens (bids 8) and swaps its 2 of diamonds for the
     * own player's ace, then it and the first competitor each ask for a heart, and the own player,
     * holding all clubs, the ace of diamonds and the ace and king of spades, has none.
     */
    static void stackExchangesWithNoHeartToGive(BaseBatakGame game) throws ReflectiveOperationException {
        redeal(game, card -> {
            switch (card.type) {
                case IskambilModel.CLUB:
                    return 0;
                case IskambilModel.DIAMOND:
                    return card.number == IskambilModel.AS ? 0 : card.number == 3 ? 3 : 2;
                case IskambilModel.HEART:
                    return card.number > 2 && card.number < 8 ? 2 : 1;
                default:
                    return card.number >= IskambilModel.KING ? 0 : card.number > 2 && card.number < 11 ? 1 : 3;
            }
        }, new int[] {-3, 1, 2}, 2);
    }

    /** Gives each seat, or the invisible cards (3), the cards that seatOf names, then sets the counters and the opener. */
    private static void redeal(BaseBatakGame game, ToIntFunction<IskambilModel> seatOf, int[] counters, int turn) throws ReflectiveOperationException {
        List<Player> players = game.getPlayers();
        List<IskambilModel> invisible = (List<IskambilModel>) field(game, "invisibleCards").get(game);
        List<IskambilModel> deck = new ArrayList<>(invisible);
        players.forEach(p -> deck.addAll(p.getCards()));
        deck.sort(Comparator.comparingInt(c -> c.number));
        List<List<IskambilModel>> hands = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), invisible);
        invisible.clear();
        for (IskambilModel card : deck)
            hands.get(seatOf.applyAsInt(card)).add(card);
        for (int i = 0; i < players.size(); i++) {
            players.get(i).getCardsCounts().clear();
            players.get(i).setCards(new ArrayList<>(hands.get(i)));
        }
        for (int i = 0; i < COUNTERS.length; i++)
            field(game, COUNTERS[i]).setInt(game, counters[i]);
        game.setTurn(turn);
    }

    /** After stackExchanges: the exchanges end in the own player's trump choice, his hand holding the received 3s. */
    void checkExchangesReachTheBidding() throws ReflectiveOperationException {
        await(TrumpSelectLayout.class);
        assertTrue(checkHandAndBoxes().containsAll(List.of("3/" + IskambilModel.CLUB, "3/" + IskambilModel.DIAMOND)));
    }

    /** After stackExchangesWithNoHeartToGive: the exchanges end in play, and the own player's first turn comes. */
    void checkExchangesReachThePlay() throws ReflectiveOperationException {
        await(() -> game().getTurn() == 0 && own(game()).stream().anyMatch(View::hasOnClickListeners), "the own player's turn to play did not come");
        checkHandAndBoxes();
    }

    /** Each seat box shows the game's counter, and the own hand just the cards he holds, each once; returns those. */
    private List<String> checkHandAndBoxes() throws ReflectiveOperationException {
        int[] boxes = {R.id.ownPointTV, R.id.firstCompetitorPointTV, R.id.thirdCompetitorPointTV};
        for (int i = 0; i < boxes.length; i++) {
            int counter = field(game(), COUNTERS[i]).getInt(game());
            assertEquals(counter > 0 ? "+" + counter : "", ((TextView) activity.findViewById(boxes[i])).getText().toString());
        }
        List<String> held = new ArrayList<>(), shown = new ArrayList<>();
        for (IskambilModel card : game().getPlayers().get(0).getCards())
            held.add(card.number + "/" + card.type);
        for (BaseIskambilView view : own(game()))
            shown.add(view.getIskambilModel().number + "/" + view.getIskambilModel().type);
        held.sort(null);
        shown.sort(null);
        assertEquals(held, shown);
        return held;
    }

    /** The open hand and the own hand lie whole on the screen, and no seat box or icon of the board covers a card. */
    void checkOpenHandIsClear() {
        AppRunner.idle(2000);
        View screen = activity.getWindow().getDecorView();
        List<View> cards = new ArrayList<>(AppRunner.find(game(), CompetitorOpenIskambilView.class));
        cards.addAll(own(game()));
        List<View> covers = new ArrayList<>();
        for (int id : new int[] {R.id.ownImageIV, R.id.firstCompetitorImageIV, R.id.secondCompetitorImageIV, R.id.thirdCompetitorImageIV})
            covers.add((View) activity.findViewById(id).getParent());
        ViewGroup icons = (ViewGroup) activity.findViewById(R.id.rankingImg).getParent();
        for (int i = 0; i < icons.getChildCount(); i++)
            covers.add(icons.getChildAt(i));
        List<RectF> shown = new ArrayList<>();
        for (View cover : covers)
            if (cover.isShown())
                shown.add(onScreen(cover));
        for (View card : cards) {
            RectF at = onScreen(card);
            assertTrue(at + " lies off the screen", at.left >= 0 && at.top >= 0 && at.right <= screen.getWidth() && at.bottom <= screen.getHeight());
            for (RectF cover : shown)
                assertFalse(at + " lies under " + cover, RectF.intersects(at, cover));
        }
    }

    /** Where the view is drawn on the screen, through every scale and move of the views that hold it. */
    private static RectF onScreen(View view) {
        RectF at = new RectF(0, 0, view.getWidth(), view.getHeight());
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            v.getMatrix().mapRect(at);
            at.offset(v.getLeft() - ((View) v.getParent()).getScrollX(), v.getTop() - ((View) v.getParent()).getScrollY());
        }
        return at;
    }

    private static Field field(BaseBatakGame game, String name) throws NoSuchFieldException {
        Field field = game.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Bids the lowest contract offered at the player's first turn to bid in a hand, then passes. */
    private Button bid(BidSelectionLayout layout) {
        Button pass = null, choice = null;
        for (Button b : AppRunner.find(layout, Button.class)) {
            int tag = Integer.parseInt(b.getTag().toString());
            if (nextBid != null && tag == nextBid) {
                nextBid = null;
                return b;
            }
            if (tag == 0)
                pass = b;
            else if (tag > 0 && b.isEnabled() && (choice == null || tag < Integer.parseInt(choice.getTag().toString())))
                choice = b;
        }
        if (game().getHandCount() == biddenHand && pass != null)
            return pass;
        biddenHand = game().getHandCount();
        return choice;
    }

    /** Taps the cards offered for picking one after another until the game takes no more. */
    private void selectCards(BaseBatakGame game) {
        for (BaseIskambilView v : own(game)) {
            if (v.getCardType() != BaseIskambilView.WILL_SELECTION_CARD)
                continue;
            int picked = picked(game);
            v.performClick();
            if (picked(game) == picked)
                return;
        }
    }

    static int picked(BaseBatakGame game) {
        int n = 0;
        for (BaseIskambilView v : own(game))
            if (v.getCardType() == BaseIskambilView.SELECTED_CARD) n++;
        return n;
    }

    /** On the player's turn (or his open partner's), taps cards until one is played; illegal ones are refused. */
    private boolean playCard(BaseBatakGame game) {
        int turn = game.getTurn();
        List<BaseIskambilView> hand = turn == 0 ? own(game) : new ArrayList<>();
        if (turn == 2)
            hand.addAll(AppRunner.find(game, CompetitorOpenIskambilView.class));
        for (BaseIskambilView v : hand) {
            if (v.getCardType() == BaseIskambilView.WILL_DROP_CARD && v.hasOnClickListeners()) {
                v.performClick();
                if (!v.hasOnClickListeners())
                    return true;
            }
        }
        return false;
    }

    static List<BaseIskambilView> own(BaseBatakGame game) {
        List<BaseIskambilView> own = new ArrayList<>();
        own.addAll(AppRunner.find(game, OwnIskambilView.class));
        own.addAll(AppRunner.find(game, OwnGommeli358IskambilView.class));
        return own;
    }

    private static int longestSuit(BaseBatakGame game) {
        int[] count = new int[4];
        for (BaseIskambilView v : own(game))
            count[v.getIskambilModel().type]++;
        int best = 0;
        for (int i = 1; i < 4; i++)
            if (count[i] > count[best]) best = i;
        return best;
    }

    static <T extends View> T first(View root, Class<T> type) {
        List<T> found = AppRunner.find(root, type);
        return found.isEmpty() ? null : found.get(0);
    }
}
