package com.obrilio.batak.components;

import android.content.Context;
import android.view.View;

import com.obrilio.batak.Animations;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.gommeli.GommeliBatakLevelGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;

/**
 * The own card in Gömmeli Batak. The 16-card hand is laid out, dragged and played as in the
 * 3-5-8 view; only picking the cards to bury talks to the Gömmeli games.
 */
public class OwnGommeliIskambilView extends OwnGommeli358IskambilView {

	public OwnGommeliIskambilView(Context context, BaseBatakGame game, IskambilModel iskambilModel, int position, int myCardsIndex,
			int index, Player player, boolean animate, int gameMode, boolean kozKesilmeli) {
		super(context, game, iskambilModel, position, myCardsIndex, index, player, animate, gameMode, kozKesilmeli);
	}

	@Override
	public void onClick(View view) {
		if (cardType != WILL_SELECTION_CARD && cardType != SELECTED_CARD) {
			super.onClick(view);
			return;
		}
		GommeliBatakGame freeGame = game instanceof GommeliBatakGame ? (GommeliBatakGame) game : null;
		GommeliBatakLevelGame levelGame = freeGame == null ? (GommeliBatakLevelGame) game : null;
		if (cardType == WILL_SELECTION_CARD) {
			// Up to TOTAL_INVISIBLE_CARD_COUNT cards can be picked; a picked card is raised by one X step.
			int selectedCount = freeGame != null ? freeGame.getSelectedCardIndexes().size() : levelGame.getSelectedCardIndexes().size();
			if (selectedCount >= GommeliBatakGame.TOTAL_INVISIBLE_CARD_COUNT)
				return;
			setCardType(SELECTED_CARD);
			if (freeGame != null) {
				freeGame.addNewIndex(getMyCardsIndex());
				freeGame.addNewSelectedCard(model);
			} else {
				levelGame.addNewIndex(getMyCardsIndex());
				levelGame.addNewSelectedCard(model);
			}
			Animations.animateTopMarginTranslation(this, startY - X_TRANSITION_STEP, layoutParams, 200);
		} else {
			if (freeGame != null) {
				freeGame.removeIndex(getMyCardsIndex());
				freeGame.removeSelectedCard(model);
			} else {
				levelGame.removeIndex(getMyCardsIndex());
				levelGame.removeSelectedCard(model);
			}
			// Sets the type back to -2 and lowers the card.
			putBackAnimation();
		}
	}
}
