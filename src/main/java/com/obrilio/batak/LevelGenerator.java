/*
 * Builds a catalogue of challenge games for a Batak card game, scores them and splits them into
 * chapters. levelGenerator walks every mode, hand count and challenge type, runs type-specific
 * target loops, and creates one Game per allowed combination. Each game's value is a product of
 * weights from Game's static multiplier tables, and its star tier and score come from that value.
 * The games are then thinned, shuffled, sorted by value, sliced into 20 Chapter objects and turned
 * into Deneme text rows. generateGamesWithInfos fills the same kind of text straight onto given
 * Game objects, and the comparator supplies the ascending value order.
 */
package com.obrilio.batak;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrilio.batak.model.Chapter;
import com.obrilio.batak.model.Deneme;
import com.obrilio.batak.model.Game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Holds only static members: two entry points that read Game's static lookup tables, and a
 * comparator used to order generated games by value.
 */
public class LevelGenerator {

    /**
     * Fills the display fields s1 to s8 on each game in the given list and returns a new list
     * holding those same Game objects in the same order. The input games are changed in place, so
     * the caller's list also sees the new strings and the doubled score. Calling this twice on the
     * same games doubles the score twice. An empty list returns an empty list.
     */
    public static ArrayList<Game> generateGamesWithInfos(ArrayList<Game> gameArrayList) {
        ArrayList<Game> gamesWithInfos = new ArrayList<>();

        for (int i = 0; i < gameArrayList.size(); i++) {
            Game game = gameArrayList.get(i);

            // Mode codes 0 to 4 map to the five mode names; any other code matches no case and
            // leaves s1 as it was.
            switch (game.gameMode) {
                case 0: {
                    game.s1 = "Tekli Batak";
                }break;
                case 1: {
                    game.s1 = "Esli Batak";
                }break;
                case 2: {
                    game.s1 = "Koz Maça";
                }break;
                case 3: {
                    game.s1 = "Gömmeli Batak";
                }break;
                case 4: {
                    game.s1 = "3-5-8 Batak";
                }break;
            }

            // Example: a handCount of 5 gives the text "5 El".
            game.s2 = game.handCount + " El";

            if (game.kozKesilmeli) {
                game.s3 = "Koz kesilmeden koz atılamaz";
            }else{
                game.s3 = "Koz kesilmeden koz atılabilir";
            }

            // A bid of -1 marks a game with no bid target, and levelGenerator sets that for every
            // type without a bid loop, so only real bids get an s5 line.
            if (game.bid > -1) {
                game.s5 = game.needBidCount + " kez en az " + game.bid + " e ihaleye girip kazanmalısınız";
            }

            // s6 is written only for a positive totalBidCount, so a zero count leaves it unset.
            if (game.totalBidCount > 0 ) {
                game.s6 = "Oyun içinde en az " + game.totalBidCount + " kere ihaleye girip kazanmalısınız.";
            }

            // Order -1 means no placement target. Order 1 gets wording without the at-least
            // phrase, and any other order from 0 upward uses the at-least wording.
            if (game.order > -1) {
                if (game.order == 1) {
                    game.s7 = "Oyunu " + game.order + ". sırada bitirmelisiniz.";
                }else{
                    game.s7 = "Oyunu en az " + game.order + ". sırada bitirmelisiniz.";
                }
            }

            // Only a positive pointDifference produces an s8 line.
            if (game.pointDifference > 0) {
                game.s8 = "Oyun sonunda tüm rakiplerinize en az " + game.pointDifference + " puan fark atmalısınız.";
            }

            // The score is doubled before s4 is built, so s4 shows the doubled number. For
            // example, a stored score of 82 becomes 164, and s4 reads "164 Puan". This write lands
            // on the caller's Game object itself.
            game.score = game.score * 2;
            game.s4 = game.score + " Puan";

            gamesWithInfos.add(game);
        }

        return  gamesWithInfos;


    }

    /**
     * Enumerates candidate games, filters and orders them, assigns them to 20 chapters and builds
     * one Deneme row per game. For each mode position a, hand-count position b and type position
     * c, the matching c branch runs its own nested target loops, with break and continue caps per
     * mode and hand count. Each pass creates a Game, draws a random koz rule and sets value as a
     * product of multiplier-table entries. Star tiers are: below 6 is 1, below 14 is 2, below 40
     * is 3, below 100 is 4, otherwise 5. The score is value times 15, truncated. All results stay
     * in local lists.
     */
    public static void levelGenerator() {
        ArrayList<Game> gameArrayList = new ArrayList<>();

        // Oyun modları: 0 Tekli Batak, 1 Esli Batak, 2 Koz Maça, 3 Gömmeli Batak, 4 3-5-8 Batak
        for (int a = 0; a < Game.gameModeArray.length; a++) {
            // Position b selects both the handCount value and, in every type except c == 0,
            // handCountMultiplexerArray[b], so the two arrays must stay aligned by position.
            for (int b = 0; b < Game.handCountArray.length; b++) {
                // c is the position in typeArray, and the branches below test that position, not
                // the stored type value. Positions from 10 upward match no branch and create no
                // games.
                for (int c = 0; c < Game.typeArray.length; c++) {
                    if (c == 0) { // Oyunun sırası önemli

                        // Order caps by mode value: mode 1 keeps only d = 0, while modes 0, 2, 3
                        // and 4 keep d = 0 and d = 1. The d == 2 check for modes 3 and 4 and the d
                        // > 1 checks for modes 0 and 2 stop at the same point.
                        for (int d = 0; d < Game.orderArray.length; d++) {
                            if (Game.gameModeArray[a] == 1 && d > 0) {
                                break;
                            }
                            if ((Game.gameModeArray[a] == 4 || Game.gameModeArray[a] == 3) && d == 2) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 0 && d > 1) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 2 && d > 1) {
                                break;
                            }

                            // Each pass creates a fresh Game, so no two list entries share an
                            // object, and later per-game writes such as level and index stay
                            // separate.
                            Game game = new Game();
                            game.gameMode = Game.gameModeArray[a];
                            game.handCount = Game.handCountArray[b];
                            game.type = Game.typeArray[c];
                            // k is 0 or 1 from a new generator per game. The same k indexes both
                            // the koz rule array and its multiplier, which keeps the chosen rule
                            // and its weight paired.
                            int k = new Random().nextInt(2);
                            game.kozKesilmeli = Game.kozKesilmeliArray[k];
                            game.order = Game.orderArray[d];
                            // A bid of -1 means this game has no bid target; display code checks
                            // bid > -1 before writing a bid line.
                            game.bid = -1;
                            // The order-only value uses order, mode and koz factors, with no
                            // hand-count factor. The multiplier arrays are indexed by the loop
                            // positions d, a and k, not by the stored values.
                            double value = Game.orderMultiplexerArray[d] * Game.gameModeMultiplexerArray[a] * Game.kozKesilmeliMultiplexerArray[k];
                            game.value = value;
                            // Worked example: a value of 5.5 gives star 1, and a value of exactly
                            // 14 fails both of the first two bounds and gets star 3.
                            if (value < 6)  {game.star = 1;}
                            else if (value< 14) {game.star = 2;}
                            else if (value< 40) { game.star = 3;}
                            else if (value< 100) {game.star = 4;}
                            else {game.star = 5;}
                            // The int cast truncates toward zero. A value of 5.5 gives (int) 82.5
                            // = 82, and a value of 2.99 gives (int) 44.85 = 44 rather than 45.
                            game.score = (int) (value*15);

                            gameArrayList.add(game);

                        }
                    } else if (c == 1) { // Oyun İhale istiyor
                        // Mode 4 gets no bid-target games. continue moves to the next type
                        // position c, not out of the hand-count loop.
                        if (Game.gameModeArray[a] == 4) {
                            continue;
                        }

                        for (int e = 0; e < Game.bidArray.length; e++) {
                            // targetBid is 6 for mode 0, 9 for modes 1 and 3, and stays 0 for any
                            // other mode. It only feeds the needBidCount cap below.
                            int targetBid = 0;
                            switch (Game.gameModeArray[a]) {
                                case 0: {
                                    targetBid = 6;
                                }break;
                                case 1: {
                                    targetBid = 9;
                                }break;
                                case 3: {
                                    targetBid = 9;
                                }break;
                            }

                            // Allowed bid positions e by mode: mode 2 takes 0 to 7, mode 3 takes 6
                            // upward, mode 1 takes 6 to 10, and mode 0 takes 3 to 8. Lower bounds
                            // use continue so that later positions are still reached; upper bounds
                            // use break because no later position is wanted.
                            if (Game.gameModeArray[a] == 2 && e > 7) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 3 && e < 6) {
                                continue;
                            }
                            if (Game.gameModeArray[a] == 1 && e > 10) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 1 && e < 6) {
                                continue;
                            }
                            if (Game.gameModeArray[a] == 0 && e > 8) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 0 && e < 3) {
                                continue;
                            }

                            // needBidCount positions f: only f = 0 is allowed when the bid exceeds
                            // targetBid + 1, when the mode is 2, or when the hand count is 3. With
                            // 5 hands, f stops before 2. Example: in mode 0 a bid of 7 gives 7 > 7
                            // false, so more than one f runs; a bid of 8 gives 8 > 7 true, so only
                            // f = 0 runs.
                            for (int f = 0; f < Game.needBidCountArray.length; f++) {
                                if (((Game.bidArray[e] > targetBid + 1) || (Game.gameModeArray[a] == 2) || (Game.handCountArray[b] == 3)) && (f > 0)) {
                                    break;
                                }
                                if ((Game.handCountArray[b] == 5 && f == 2)) {
                                    break;
                                }

                                Game game = new Game();
                                game.gameMode = Game.gameModeArray[a];
                                game.handCount = Game.handCountArray[b];
                                game.type = Game.typeArray[c];
                                int k = new Random().nextInt(2);
                                game.kozKesilmeli = Game.kozKesilmeliArray[k];
                                game.bid = Game.bidArray[e];
                                // Order -1 keeps this game free of any placement target, so no
                                // order line is written for it.
                                game.order = -1;
                                game.needBidCount = Game.needBidCountArray[f];
                                // bidMultiplexerArray is two-dimensional, indexed by mode position
                                // a and bid position e, so each mode can weight the same bid
                                // position differently.
                                double value = Game.bidMultiplexerArray[a][e] * Game.needBidCountMultiplexerArray[f] * Game.kozKesilmeliMultiplexerArray[k] * Game.handCountMultiplexerArray[b];
                                game.value = value;
                                if (value < 6)  {game.star = 1;}
                                else if (value < 14) {game.star = 2;}
                                else if (value < 40) { game.star = 3;}
                                else if (value < 100) {game.star = 4;}
                                else {game.star = 5;}
                                game.score = (int) (value*15);

                                gameArrayList.add(game);

                            }
                        }
                    } else if (c == 2) { // Puan farkı ile kazanmalı
                        // Point-difference positions g are capped by hand count and mode. With 3
                        // hands, mode 4 gets none, modes 0 and 2 get only g = 0, mode 3 goes up to
                        // 1 and mode 1 up to 2. Each step up to 5, 7 and 9 hands raises these caps
                        // by one. Mode 1 at 7 or 9 hands and mode 3 at 9 hands have no cap, and
                        // neither does any hand count other than 3, 5, 7 and 9.
                        for (int g = 0; g < Game.pointDiffArray.length; g++) {

                            if (Game.handCountArray[b] == 3 && (Game.gameModeArray[a] == 4 ||
                                    ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 0) ||
                                    (Game.gameModeArray[a] == 3 && g > 1) ||
                                    (Game.gameModeArray[a] == 1 && g > 2))) {
                                break;
                            }
                            // Java binds && tighter than ||, so each "mode == 4 && g > n" term is
                            // evaluated as one unit before the or-chain.
                            if (Game.handCountArray[b] == 5 && (Game.gameModeArray[a] == 4 && g > 0 ||
                                    ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 1) ||
                                    (Game.gameModeArray[a] == 3 && g > 2) ||
                                    (Game.gameModeArray[a] == 1 && g > 3))) {
                                break;
                            }
                            if (Game.handCountArray[b] == 7 && (Game.gameModeArray[a] == 4 && g > 1 ||
                                    ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 2) ||
                                    (Game.gameModeArray[a] == 3 && g > 3))) {
                                break;
                            }
                            if (Game.handCountArray[b] == 9 && (Game.gameModeArray[a] == 4 && g > 2 ||
                                    ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 3))) {
                                break;
                            }

                            Game game = new Game();
                            game.gameMode = Game.gameModeArray[a];
                            game.handCount = Game.handCountArray[b];
                            game.type = Game.typeArray[c];
                            int k = new Random().nextInt(2);
                            game.kozKesilmeli = Game.kozKesilmeliArray[k];
                            // Bid and order are both -1, so neither a bid line nor an order line
                            // is written for this game.
                            game.pointDifference = Game.pointDiffArray[g];
                            game.bid = -1;
                            game.order = -1;
                            // This value uses point-difference, hand-count and koz factors; the
                            // mode affects it only through the loop caps above.
                            double value = Game.pointDiffMultiplexerArray[g] * Game.handCountMultiplexerArray[b] * Game.kozKesilmeliMultiplexerArray[k];
                            game.value = value;
                            if (value < 6)  {game.star = 1;}
                            else if (value < 14) {game.star = 2;}
                            else if (value < 40) { game.star = 3;}
                            else if (value < 100) {game.star = 4;}
                            else {game.star = 5;}
                            game.score = (int) (value*15);

                            gameArrayList.add(game);

                        }
                    } else if (c == 3) { // Totalde kaç kere ihale kazanmalı
                        // Modes 4 and 2 get no total-bid-count games.
                        if (Game.gameModeArray[a] == 4 || Game.gameModeArray[a] == 2) {
                            continue;
                        }

                        for (int h = 0; h < Game.bidCountArray.length; h++) {
                            // h positions by hand count: 3 hands allow h = 0 and 1, since the loop
                            // breaks when h reaches 2. 5 hands allow h up to 2. Other hand counts
                            // take the whole bidCountArray.
                            if ((Game.handCountArray[b] == 3 && (h == 3 || h == 2))) {
                                break;
                            }
                            if (Game.handCountArray[b] == 5 && (h == 3)) {
                                break;
                            }

                            Game game = new Game();
                            game.gameMode = Game.gameModeArray[a];
                            game.handCount = Game.handCountArray[b];
                            game.type = Game.typeArray[c];
                            int k = new Random().nextInt(2);
                            game.kozKesilmeli = Game.kozKesilmeliArray[k];
                            // totalBidCount is the only target here, and its display line is
                            // written only when this value is positive.
                            game.totalBidCount = Game.bidCountArray[h];
                            game.bid = -1;
                            game.order = -1;
                            // Value is the product of hand-count, bid-count and koz factors, with
                            // no mode or order factor.
                            double value = Game.handCountMultiplexerArray[b] * Game.bidCountMultiplexerArray[h] * Game.kozKesilmeliMultiplexerArray[k];
                            game.value = value;
                            if (value < 6)  {game.star = 1;}
                            else if (value < 14) {game.star = 2;}
                            else if (value < 40) { game.star = 3;}
                            else if (value < 100) {game.star = 4;}
                            else {game.star = 5;}
                            game.score = (int) (value*15);

                            gameArrayList.add(game);
                        }
                    } else if (c == 4) { // Order ve Bid ikisi birleşmiş hali gerekiyor
                        // Mode 4 gets no combined order-and-bid games.
                        if (Game.gameModeArray[a] == 4) {
                            continue;
                        }

                        for (int e = 0; e < Game.bidArray.length; e++) {
                            int targetBid = 0;
                            switch (Game.gameModeArray[a]) {
                                case 0: {
                                    targetBid = 6;
                                }break;
                                case 1: {
                                    targetBid = 9;
                                }break;
                                case 3: {
                                    targetBid = 9;
                                }break;
                            }

                            // Bid ranges differ from type 1: mode 2 takes e up to 6, mode 3 from 7
                            // upward, mode 1 from 6 to 10, and mode 0 from 3 to 7.
                            if (Game.gameModeArray[a] == 2 && e > 6) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 3 && e < 7) {
                                continue;
                            }
                            if (Game.gameModeArray[a] == 1 && e > 10) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 1 && e < 6) {
                                continue;
                            }
                            if (Game.gameModeArray[a] == 0 && e > 7) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 0 && e < 3) {
                                continue;
                            }

                            // Order positions for this type: modes 1 and 3 keep only d = 0, and
                            // modes 0 and 2 keep d = 0 and 1.
                            for (int d = 0; d < Game.orderArray.length; d++) {
                                if (Game.gameModeArray[a] == 1 && d > 0) {
                                    break;
                                }
                                if ((Game.gameModeArray[a] == 4) && d == 2) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 0 && d > 1) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 2 && d > 1) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 3 && d > 0) {
                                    break;
                                }

                                // Same needBidCount cap as type 1, using the targetBid set for the
                                // current mode.
                                for (int i = 0; i < Game.needBidCountArray.length; i++) {
                                    if (((Game.bidArray[e] > targetBid + 1) || (Game.gameModeArray[a] == 2) || (Game.handCountArray[b] == 3)) && i > 0) {
                                        break;
                                    }
                                    if ((Game.handCountArray[b] == 5 && i == 2)) {
                                        break;
                                    }

                                    Game game = new Game();
                                    game.gameMode = Game.gameModeArray[a];
                                    game.handCount = Game.handCountArray[b];
                                    game.type = Game.typeArray[c];
                                    int k = new Random().nextInt(2);
                                    game.kozKesilmeli = Game.kozKesilmeliArray[k];
                                    game.order = Game.orderArray[d];
                                    game.bid = Game.bidArray[e];
                                    game.needBidCount = Game.needBidCountArray[i];
                                    // The value is the product of six factors. Example: factors 2,
                                    // 1.5, 1, 3, 1 and 2 give 18, which means star 3 and a score
                                    // of 270.
                                    double value = Game.orderMultiplexerArray[d] * Game.gameModeMultiplexerArray[a] * Game.needBidCountMultiplexerArray[i] * Game.bidMultiplexerArray[a][e] * Game.kozKesilmeliMultiplexerArray[k] * Game.handCountMultiplexerArray[b];
                                    game.value = value;
                                    if (value < 6)  {game.star = 1;}
                                    else if (value < 14) {game.star = 2;}
                                    else if (value < 40) { game.star = 3;}
                                    else if (value < 100) {game.star = 4;}
                                    else {game.star = 5;}
                                    game.score = (int) (value*15);

                                    gameArrayList.add(game);

                                }
                            }
                        }
                    } else if (c == 5) { // Totalde kaç kere ihale kazanmalı ve oyunu kaçıncı sırada bitmeli
                        // Modes 4 and 2 get no total-bid-with-order games.
                        if (Game.gameModeArray[a] == 4 || Game.gameModeArray[a] == 2) {
                            continue;
                        }

                        // Same h caps as type 3: 3 hands stop before h = 2, and 5 hands stop
                        // before h = 3.
                        for (int h = 0; h < Game.bidCountArray.length; h++) {
                            if ((Game.handCountArray[b] == 3 && (h == 3 || h == 2))) {
                                break;
                            }
                            if (Game.handCountArray[b] == 5 && (h == 3)) {
                                break;
                            }

                            // Order caps: modes 1 and 3 keep only d = 0, while mode 0 is not
                            // capped and runs over every orderArray position.
                            for (int d = 0; d < Game.orderArray.length; d++) {
                                if (Game.gameModeArray[a] == 1 && d > 0) {
                                    break;
                                }
                                if ((Game.gameModeArray[a] == 4) && d == 2) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 3 && d > 0) {
                                    break;
                                }

                                Game game = new Game();
                                game.gameMode = Game.gameModeArray[a];
                                game.handCount = Game.handCountArray[b];
                                game.type = Game.typeArray[c];
                                int k = new Random().nextInt(2);
                                game.kozKesilmeli = Game.kozKesilmeliArray[k];
                                game.order = Game.orderArray[d];
                                game.totalBidCount = Game.bidCountArray[h];
                                // Order is set and bid is -1, so the text shows order and
                                // total-bid lines but no bid line.
                                game.bid = -1;
                                // Value multiplies order, mode, bid-count, hand-count and koz
                                // factors.
                                double value = Game.orderMultiplexerArray[d] * Game.gameModeMultiplexerArray[a] * Game.bidCountMultiplexerArray[h] * Game.handCountMultiplexerArray[b] * Game.kozKesilmeliMultiplexerArray[k];
                                game.value = value;
                                if (value < 6)  {game.star = 1;}
                                else if (value < 14) {game.star = 2;}
                                else if (value < 40) { game.star = 3;}
                                else if (value < 100) {game.star = 4;}
                                else {game.star = 5;}
                                game.score = (int) (value*15);

                                gameArrayList.add(game);
                            }
                        }
                    } else if (c == 6) { // Puan farkı ve Bid ikisi birleşmiş hali gerekiyor
                        // Mode 4 gets no combined point-difference-and-bid games.
                        if (Game.gameModeArray[a] == 4) {
                            continue;
                        }

                        for (int e = 0; e < Game.bidArray.length; e++) {
                            int targetBid = 0;
                            switch (Game.gameModeArray[a]) {
                                case 0: {
                                    targetBid = 6;
                                }break;
                                case 1: {
                                    targetBid = 9;
                                }break;
                                case 3: {
                                    targetBid = 9;
                                }break;
                            }

                            // Bid ranges for this type: mode 2 up to 7, mode 3 from 7 to 10, mode
                            // 1 from 6 to 9, and mode 0 from 3 to 8.
                            if (Game.gameModeArray[a] == 2 && e > 7) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 3 && e < 7) {
                                continue;
                            }
                            if (Game.gameModeArray[a] == 3 && e > 10) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 1 && e > 9) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 1 && e < 6) {
                                continue;
                            }
                            if (Game.gameModeArray[a] == 0 && e > 8) {
                                break;
                            }
                            if (Game.gameModeArray[a] == 0 && e < 3) {
                                continue;
                            }

                            // Same point-difference caps as type 2, applied again for each allowed
                            // bid position.
                            for (int g = 0; g < Game.pointDiffArray.length; g++) {
                                if (Game.handCountArray[b] == 3 && (Game.gameModeArray[a] == 4 ||
                                        ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 0) ||
                                        (Game.gameModeArray[a] == 3 && g > 1) ||
                                        (Game.gameModeArray[a] == 1 && g > 2))) {
                                    break;
                                }
                                if (Game.handCountArray[b] == 5 && (Game.gameModeArray[a] == 4 && g > 0 ||
                                        ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 1) ||
                                        (Game.gameModeArray[a] == 3 && g > 2) ||
                                        (Game.gameModeArray[a] == 1 && g > 3))) {
                                    break;
                                }
                                if (Game.handCountArray[b] == 7 && (Game.gameModeArray[a] == 4 && g > 1 ||
                                        ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 2) ||
                                        (Game.gameModeArray[a] == 3 && g > 3))) {
                                    break;
                                }
                                if (Game.handCountArray[b] == 9 && (Game.gameModeArray[a] == 4 && g > 2 ||
                                        ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 3))) {
                                    break;
                                }

                                // Same needBidCount cap as type 1: a single f for high bids, mode
                                // 2 or 3 hands, and at most two for 5 hands.
                                for (int i = 0; i < Game.needBidCountArray.length; i++) {
                                    if (((Game.bidArray[e] > targetBid + 1) || (Game.gameModeArray[a] == 2) || (Game.handCountArray[b] == 3)) && i > 0) {
                                        break;
                                    }
                                    if ((Game.handCountArray[b] == 5 && i == 2)) {
                                        break;
                                    }

                                    Game game = new Game();
                                    game.gameMode = Game.gameModeArray[a];
                                    game.handCount = Game.handCountArray[b];
                                    game.type = Game.typeArray[c];
                                    int k = new Random().nextInt(2);
                                    game.kozKesilmeli = Game.kozKesilmeliArray[k];
                                    game.pointDifference = Game.pointDiffArray[g];
                                    game.bid = Game.bidArray[e];
                                    game.order = -1;
                                    game.needBidCount = Game.needBidCountArray[i];
                                    // Value multiplies point-difference, hand-count, needBidCount,
                                    // bid and koz factors; no order factor applies because order
                                    // is -1.
                                    double value = Game.pointDiffMultiplexerArray[g] * Game.handCountMultiplexerArray[b] * Game.needBidCountMultiplexerArray[i] * Game.bidMultiplexerArray[a][e] * Game.kozKesilmeliMultiplexerArray[k];
                                    game.value = value;
                                    if (value < 6)  {game.star = 1;}
                                    else if (value < 14) {game.star = 2;}
                                    else if (value < 40) { game.star = 3;}
                                    else if (value < 100) {game.star = 4;}
                                    else {game.star = 5;}
                                    game.score = (int) (value*15);

                                    gameArrayList.add(game);

                                }
                            }
                        }
                    } else if (c == 7) { // Totalde kaç kere ihale kazanmalı ve Puan farkı ikisi birleşmiş hali gerekiyor
                        // Modes 4 and 2 get no total-bid-with-point-difference games.
                        if (Game.gameModeArray[a] == 4 || Game.gameModeArray[a] == 2) {
                            continue;
                        }

                        // Same h caps as type 3.
                        for (int h = 0; h < Game.bidCountArray.length; h++) {
                            if ((Game.handCountArray[b] == 3 && (h == 3 || h == 2))) {
                                break;
                            }
                            if (Game.handCountArray[b] == 5 && (h == 3)) {
                                break;
                            }

                            // Same point-difference caps as type 2, repeated for each h.
                            for (int g = 0; g < Game.pointDiffArray.length; g++) {
                                if (Game.handCountArray[b] == 3 && (Game.gameModeArray[a] == 4 ||
                                        ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 0) ||
                                        (Game.gameModeArray[a] == 3 && g > 1) ||
                                        (Game.gameModeArray[a] == 1 && g > 2))) {
                                    break;
                                }
                                if (Game.handCountArray[b] == 5 && (Game.gameModeArray[a] == 4 && g > 0 ||
                                        ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 1) ||
                                        (Game.gameModeArray[a] == 3 && g > 2) ||
                                        (Game.gameModeArray[a] == 1 && g > 3))) {
                                    break;
                                }
                                if (Game.handCountArray[b] == 7 && (Game.gameModeArray[a] == 4 && g > 1 ||
                                        ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 2) ||
                                        (Game.gameModeArray[a] == 3 && g > 3))) {
                                    break;
                                }
                                if (Game.handCountArray[b] == 9 && (Game.gameModeArray[a] == 4 && g > 2 ||
                                        ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 3))) {
                                    break;
                                }

                                Game game = new Game();
                                game.gameMode = Game.gameModeArray[a];
                                game.handCount = Game.handCountArray[b];
                                game.type = Game.typeArray[c];
                                int k = new Random().nextInt(2);
                                game.kozKesilmeli = Game.kozKesilmeliArray[k];
                                game.pointDifference = Game.pointDiffArray[g];
                                game.totalBidCount = Game.bidCountArray[h];
                                game.bid = -1;
                                game.order = -1;
                                // Value multiplies point-difference, hand-count, bid-count and koz
                                // factors.
                                double value = Game.pointDiffMultiplexerArray[g] * Game.handCountMultiplexerArray[b] * Game.bidCountMultiplexerArray[h]  * Game.kozKesilmeliMultiplexerArray[k];
                                game.value = value;
                                if (value < 6)  {game.star = 1;}
                                else if (value < 14) {game.star = 2;}
                                else if (value < 40) { game.star = 3;}
                                else if (value < 100) {game.star = 4;}
                                else {game.star = 5;}
                                game.score = (int) (value*15);

                                gameArrayList.add(game);


                            }
                        }
                    } else if (c == 8) { // Totalde kaç kere ihale kazanmalı ve Order ve Bid ikisi birleşmiş hali gerekiyor
                        // Modes 4 and 2 get no games of this three-way type.
                        if (Game.gameModeArray[a] == 4 || Game.gameModeArray[a] == 2) {
                            continue;
                        }

                        // h starts at 1 here, so bidCountArray[0] is never used in this type. With
                        // 3 hands only h = 1 runs, and with 5 hands h = 1 and 2 run.
                        for (int h = 1; h < Game.bidCountArray.length; h++) {
                            if ((Game.handCountArray[b] == 3 && (h == 3 || h == 2))) {
                                break;
                            }
                            if (Game.handCountArray[b] == 5 && (h == 3)) {
                                break;
                            }

                            // Bid ranges: mode 3 from 7 upward, mode 1 from 6 to 9, and mode 0
                            // from 3 to 7. No targetBid or needBidCount is involved in this type.
                            for (int e = 0; e < Game.bidArray.length; e++) {
                                if (Game.gameModeArray[a] == 2 && e > 7) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 3 && e < 7) {
                                    continue;
                                }
                                if (Game.gameModeArray[a] == 1 && e > 9) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 1 && e < 6) {
                                    continue;
                                }
                                if (Game.gameModeArray[a] == 0 && e > 7) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 0 && e < 3) {
                                    continue;
                                }

                                // Modes 0, 1 and 3 all break once d > 0, so every game of this
                                // type uses orderArray[0].
                                for (int d = 0; d < Game.orderArray.length; d++) {
                                    if (Game.gameModeArray[a] == 1 && d > 0) {
                                        break;
                                    }
                                    if ((Game.gameModeArray[a] == 4) && d == 2) {
                                        break;
                                    }
                                    if (Game.gameModeArray[a] == 3 && d > 0) {
                                        break;
                                    }
                                    if (Game.gameModeArray[a] == 0 && d > 0) {
                                        break;
                                    }

                                    Game game = new Game();
                                    game.gameMode = Game.gameModeArray[a];
                                    game.handCount = Game.handCountArray[b];
                                    game.type = Game.typeArray[c];
                                    int k = new Random().nextInt(2);
                                    game.kozKesilmeli = Game.kozKesilmeliArray[k];
                                    game.order = Game.orderArray[d];
                                    game.totalBidCount = Game.bidCountArray[h];
                                    game.bid = Game.bidArray[e];
                                    double value = Game.orderMultiplexerArray[d] * Game.gameModeMultiplexerArray[a] * Game.bidCountMultiplexerArray[h] * Game.handCountMultiplexerArray[b]  * Game.bidMultiplexerArray[a][e];
                                    // The koz factor is applied in a second step; the result
                                    // equals multiplying all six factors left to right in one
                                    // expression.
                                    value = value * Game.kozKesilmeliMultiplexerArray[k];
                                    game.value = value;
                                    if (value < 6)  {game.star = 1;}
                                    else if (value < 14) {game.star = 2;}
                                    else if (value < 40) { game.star = 3;}
                                    else if (value < 100) {game.star = 4;}
                                    else {game.star = 5;}
                                    game.score = (int) (value*15);

                                    gameArrayList.add(game);


                                }
                            }
                        }
                    } else if (c == 9) { // Totalde kaç kere ihale kazanmalı, Puan farkı ve Bid birleşmiş olmalı
                        // Modes 4 and 2 get no games of this type.
                        if (Game.gameModeArray[a] == 4 || Game.gameModeArray[a] == 2) {
                            continue;
                        }

                        // As in type 8, h starts at 1 and follows the same hand-count caps.
                        for (int h = 1; h < Game.bidCountArray.length; h++) {
                            if ((Game.handCountArray[b] == 3 && (h == 3 || h == 2))) {
                                break;
                            }
                            if (Game.handCountArray[b] == 5 && (h == 3)) {
                                break;
                            }

                            // Bid ranges: mode 3 from 6 upward, mode 1 from 6 to 9, and mode 0
                            // from 3 to 7.
                            for (int e = 0; e < Game.bidArray.length; e++) {
                                if (Game.gameModeArray[a] == 2 && e > 7) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 3 && e < 6) {
                                    continue;
                                }
                                if (Game.gameModeArray[a] == 1 && e > 9) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 1 && e < 6) {
                                    continue;
                                }
                                if (Game.gameModeArray[a] == 0 && e > 7) {
                                    break;
                                }
                                if (Game.gameModeArray[a] == 0 && e < 3) {
                                    continue;
                                }

                                // Same point-difference caps as type 2, repeated for each h and
                                // bid position.
                                for (int g = 0; g < Game.pointDiffArray.length; g++) {
                                    if (Game.handCountArray[b] == 3 && (Game.gameModeArray[a] == 4 ||
                                            ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 0) ||
                                            (Game.gameModeArray[a] == 3 && g > 1) ||
                                            (Game.gameModeArray[a] == 1 && g > 2))) {
                                        break;
                                    }
                                    if (Game.handCountArray[b] == 5 && (Game.gameModeArray[a] == 4 && g > 0 ||
                                            ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 1) ||
                                            (Game.gameModeArray[a] == 3 && g > 2) ||
                                            (Game.gameModeArray[a] == 1 && g > 3))) {
                                        break;
                                    }
                                    if (Game.handCountArray[b] == 7 && (Game.gameModeArray[a] == 4 && g > 1 ||
                                            ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 2) ||
                                            (Game.gameModeArray[a] == 3 && g > 3))) {
                                        break;
                                    }
                                    if (Game.handCountArray[b] == 9 && (Game.gameModeArray[a] == 4 && g > 2 ||
                                            ((Game.gameModeArray[a] == 0 || Game.gameModeArray[a] == 2) && g > 3))) {
                                        break;
                                    }

                                    Game game = new Game();
                                    game.gameMode = Game.gameModeArray[a];
                                    game.handCount = Game.handCountArray[b];
                                    game.type = Game.typeArray[c];
                                    int k = new Random().nextInt(2);
                                    game.kozKesilmeli = Game.kozKesilmeliArray[k];
                                    game.pointDifference = Game.pointDiffArray[g];
                                    game.totalBidCount = Game.bidCountArray[h];
                                    game.bid = Game.bidArray[e];
                                    game.order = -1;
                                    // Value multiplies point-difference, bid-count, hand-count and
                                    // bid factors and then the koz factor, with no order or mode
                                    // factor.
                                    double value = Game.pointDiffMultiplexerArray[g] * Game.bidCountMultiplexerArray[h] * Game.handCountMultiplexerArray[b]  * Game.bidMultiplexerArray[a][e];
                                    value = value * Game.kozKesilmeliMultiplexerArray[k];
                                    game.value = value;
                                    if (value < 6)  {game.star = 1;}
                                    else if (value < 14) {game.star = 2;}
                                    else if (value < 40) { game.star = 3;}
                                    else if (value < 100) {game.star = 4;}
                                    else {game.star = 5;}
                                    game.score = (int) (value*15);

                                    gameArrayList.add(game);

                                }
                            }
                        }
                    }
                }
            }
        }

        // Drops every game whose position in generation order is a multiple of 4, except mode 4
        // games, which are all kept. Example: eight mode 0 games at positions 0 to 7 keep
        // positions 1, 2, 3, 5, 6 and 7. Which targets survive therefore follows the loop nesting
        // order.
        ArrayList<Game> finalGameArrayList = new ArrayList<>();
        for (int i=0;i<gameArrayList.size();i++) {
            if (i % 4 != 0 || gameArrayList.get(i).gameMode == 4) {
                finalGameArrayList.add(gameArrayList.get(i));
            }
        }

        // Shuffling with a time-based seed before sorting randomizes the order of games with equal
        // value. Collections.sort is stable and keeps that shuffled order among ties; without the
        // shuffle, ties would stay in generation order.
        long seed = System.nanoTime();
        Collections.shuffle(finalGameArrayList,new Random(seed));

        // After sorting, the list runs from lowest to highest value, so earlier chapters receive
        // lower-valued games.
        Collections.sort(finalGameArrayList, new SortSmallToBigValueComparator());

        int single = 0;
        for (int i=0;i<finalGameArrayList.size();i++) {
            if (finalGameArrayList.get(i).gameMode == 0 || finalGameArrayList.get(i).gameMode == 1 || finalGameArrayList.get(i).gameMode == 2) {
                single++;
            }
        }

        int one, two, three, four;
        one = 0;
        two = 0;
        three = 0;
        four = 0;
        for (int i=0;i<finalGameArrayList.size();i++) {
            if (finalGameArrayList.get(i).value < 6) {
                one++;
            }else if (finalGameArrayList.get(i).value < 14) {
                two++;
            }else if (finalGameArrayList.get(i).value < 40) {
                three++;
            }else {
                four++;
            }
        }

        // Chapters take consecutive slices of the sorted list, and each slice starts where the
        // previous chapter's lastGameIndex ended.
        ArrayList<Chapter> chapterArrayList = new ArrayList<>();

        // Exactly 20 chapters are built even if the games run out early; any chapter starting at
        // the list end ends up with a gameCount of 0.
        for (int i=0;i<20;i++) {
            Chapter chapter = new Chapter();

            Random rand = new Random();
            int multiplexer = rand.nextInt(40);
            int gameCount = multiplexer + 40; // Bölümlerdeki oyun kartları 40 ila 79 arasında oluşacak

            chapter.levelIndex = i; // Bölüm başlayacak
            int indexOfGame = 0; // oyun başa sarıyor

            if (i > 0) { // 2. Bölüm
                indexOfGame = chapterArrayList.get(i-1).lastGameIndex; // 2. Bölüm başlarken kart kaldığı indexten başlayacak
            }

            // Chapter index 19, the last one, takes every remaining game whatever its size. For
            // example, with 1,000 games and 900 already assigned it gets 100.
            if (i != 19) { // Son bölüme kadar
                chapter.gameCount = gameCount;// Bölüm çıkarken ağ gameCount sefer oyun tanımlanacak
            }else{ // Son bölüm
                chapter.gameCount = finalGameArrayList.size() - indexOfGame; // son oyunda kalan oyuna kadar indexi hesaplandı
            }

            int finishNumber = finalGameArrayList.size(); // kaç indexe kadar gidecek belirlenmesi için max index belirlendi

            // When the slice would reach or pass the end of the list, gameCount is clipped to what
            // is left and finishNumber stays at the list size. Example: with 1,000 games, a start
            // of 980 and a gameCount of 50, the check 1,000 > 1,030 is false, so gameCount becomes
            // 20.
            if (finalGameArrayList.size() > (indexOfGame + chapter.gameCount) ) { // gameArrayList içinde toplam kaç oyun olduğundan, while çakışmasın diye kontrol
                finishNumber = indexOfGame + chapter.gameCount;
            }else{
                chapter.gameCount = finalGameArrayList.size() - indexOfGame;
            }

            // lastGameIndex is exclusive: the slice covers indexOfGame up to lastGameIndex - 1,
            // and the next chapter starts exactly at lastGameIndex.
            chapter.lastGameIndex = indexOfGame + chapter.gameCount; // en son hangi oyun indexi var
            int star1Count, star2Count, star3Count, star4Count, star5Count;
            star1Count = 0;
            star2Count = 0;
            star3Count = 0;
            star4Count = 0;
            star5Count = 0;

            // Stamps each game in the slice with a 1-based chapter number and its position in the
            // sorted list, and tallies star tiers; any star other than 1 to 4 is counted as 5.
            while (indexOfGame < finishNumber) {
                finalGameArrayList.get(indexOfGame).level = i +1;
                finalGameArrayList.get(indexOfGame).index = indexOfGame;

                if (finalGameArrayList.get(indexOfGame).star == 1) {
                    star1Count++;
                }else if (finalGameArrayList.get(indexOfGame).star == 2) {
                    star2Count++;
                }else if (finalGameArrayList.get(indexOfGame).star == 3) {
                    star3Count++;
                }else if (finalGameArrayList.get(indexOfGame).star == 4) {
                    star4Count++;
                }else{
                    star5Count++;
                }

                indexOfGame++;
            }

            chapter.star1Count = star1Count;
            chapter.star2Count = star2Count;
            chapter.star3Count = star3Count;
            chapter.star4Count = star4Count;
            chapter.star5Count = star5Count;

            chapterArrayList.add(chapter);
        }

        // Builds one display row per game in sorted order, like generateGamesWithInfos but into
        // separate Deneme objects, leaving the Game's score unchanged.
        ArrayList<Deneme> denemesArrayList = new ArrayList<>();

        for (int i=0; i < finalGameArrayList.size(); i++) {
            Deneme deneme = new Deneme();
            Game game = finalGameArrayList.get(i);

            switch (game.gameMode) {
                case 0: {
                    deneme.s1 = "Tekli Batak";
                }break;
                case 1: {
                    deneme.s1 = "Esli Batak";
                }break;
                case 2: {
                    deneme.s1 = "Koz Maça";
                }break;
                case 3: {
                    deneme.s1 = "Gömmeli Batak";
                }break;
                case 4: {
                    deneme.s1 = "3-5-8 Batak";
                }break;
            }

            deneme.s2 = game.handCount + " El";

            if (game.kozKesilmeli) {
                deneme.s3 = "Koz kesilmeden koz atılamaz";
            }else{
                deneme.s3 = "Koz kesilmeden koz atılabilir";
            }

            // The score is used as stored here, without the doubling done in
            // generateGamesWithInfos.
            deneme.s4 = game.score + " Puan";

            // Unlike generateGamesWithInfos, the bid line here has no at-least wording. The order
            // line always uses the at-least wording, even for order 1. The order text goes to s6
            // and the total-bid text to s7, the reverse of that method. The point-difference line
            // names the closest rival rather than all rivals.
            if (game.bid > -1) {
                deneme.s5 = game.needBidCount + " kez " + game.bid + " e ihaleye girip kazanmalısınız";
            }

            if (game.order > -1) {
                deneme.s6 = "Oyunu en az " + game.order + ". sırada bitirmelisiniz.";
            }

            if (game.totalBidCount > 0 ) {
                deneme.s7 = "Oyun içinde en az " + game.totalBidCount + " kere ihaleye girip kazanmalısınız.";
            }

            if (game.pointDifference > 0) {
                deneme.s8 = "Oyun sonunda en yakın rakibinize en az " + game.pointDifference + " puan fark atmalısınız.";
            }

            denemesArrayList.add(deneme);
        }


        // A default Gson converts each of the three lists to a JSON tree; a list serializes to a
        // JSON array, so getAsJsonArray succeeds on each.
        Gson gson = new GsonBuilder().create();

        gson.toJsonTree( finalGameArrayList ).getAsJsonArray();
        gson.toJsonTree( chapterArrayList ).getAsJsonArray();
        gson.toJsonTree( denemesArrayList ).getAsJsonArray();


    }

    /**
     * Orders games by value, ascending. Equal values, and any comparison involving NaN, return 0,
     * which a stable sort leaves in their existing order.
     */
    public static class SortSmallToBigValueComparator implements Comparator<Game> {
        @Override
        public int compare(Game o1, Game o2) {
            if(o1.value < o2.value)
                return -1;
            if(o1.value > o2.value)
                return 1;
            return 0;
        }
    }



}
