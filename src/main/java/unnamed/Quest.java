/*
 * Quest entry whose status moves through fixed values: accept sets 1, start sets 2 (or 3 when
 * there are no steps), checkProgress sets 3 once every step is done, complete sets 4 and abandon
 * resets to 0. Each change also updates the list icon and the marker on heroes found by trigger
 * id. A quest attaches to its start hero when accepted and moves to its progress hero when
 * started. While started it sits in GameManager.missionManager, and detach removes it and resets
 * its steps. Completing grants gold, a switch and items, and can chain to a follow-up quest.
 */
package unnamed;

import com.GameCanvas;
import com.GameManager;

public final class Quest extends MenuItem {
   public short level;
   public byte status = 0;
   /**
    * Trigger ids are passed to the scene manager or mission manager; a value of 0 or less means
    * none.
    */
   public short successTriggerId;
   public short missTriggerId;
   public short completeTriggerId;
   public short startTriggerId;
   public short progressTriggerId;
   public short rewardGold;
   public short rewardSwitch;
   public short priority;
   public short[][] stageFlags;
   public short[] stageIndexes;
   public Objective[] steps;
   public ColoredText notice;
   public Item[] itemRewards;

   public Quest() {
   }

   public Quest(String name) {
      super(1, name);
      this.style = 1;
   }

   public final void start() {
      // A quest without steps counts as done at once and is never added to the mission list.
      if(this.steps == null) {
         this.status = 3;
         this.iconIndex = 1;
      } else {
         this.iconIndex = 6;

         for(int i = 0; i < this.steps.length; ++i) {
            this.steps[i].activate();
         }

         GameManager.missionManager.addItem(this);

         // The start trigger hero drops the quest and the progress trigger hero takes it, with
         // the marker showing which.
         if(this.startTriggerId > 0) {
            ((Model)GameCanvas.sceneManager.findHero(this.startTriggerId)).detach(this);
            GameCanvas.sceneManager.findHero(this.startTriggerId).setMarker(-1);
         }

         if(this.progressTriggerId > 0) {
            ((Model)GameCanvas.sceneManager.findHero(this.progressTriggerId)).attach(this);
            (GameCanvas.sceneManager.findHero(this.progressTriggerId)).setMarker(6);
         }

         // Status is 3 here only if it already was on entry. The success text shows only when the
         // status was not already 2.
         if(this.status == 3) {
            this.iconIndex = 1;
            (GameCanvas.sceneManager.findHero(this.progressTriggerId)).setMarker(1);
         } else {
            if(this.successTriggerId > 0 && this.status != 2) {
               GameCanvas.sceneManager.showText(this.successTriggerId, "miss");
            }

            this.status = 2;
         }

      }
   }

   public final void accept() {
      this.iconIndex = 2;
      this.status = 1;
      (GameCanvas.sceneManager.findHero(this.startTriggerId)).setMarker(2);
      ((Model)GameCanvas.sceneManager.findHero(this.startTriggerId)).attach(this);
   }

   public final void abandon() {
      // Status 0 matches a quest never taken, and detach undoes the listing and attachment made by
      // start.
      this.status = 0;
      System.out.println("放弃任务！");
      this.detach();
   }

   public final void complete() {
      this.status = 4;
      this.detach();
      if(this.rewardGold > 0) {
         // Gold reward adds to the gold, which shops also spend from.
         GameState2.gold += this.rewardGold;
      }

      if(this.rewardSwitch > 0) {
         GameManager.teamManager.setSwitch(this.rewardSwitch, true);
      }

      // For each reward item, its getCount() value is passed with 1 to the mission manager.
      if(this.itemRewards != null) {
         for(int i = 0; i < this.itemRewards.length; ++i) {
            GameManager.missionManager.applyAt(this.itemRewards[i].getCount(), 1);
         }
      }

      if(this.completeTriggerId > 0) {
         // Chains by loading the follow-up quest and accepting it at once.
         GameManager.missionManager.loadObject(this.completeTriggerId).accept();
      }

      if(this.missTriggerId > 0) {
         GameCanvas.sceneManager.showText(this.missTriggerId, "miss");
      }

   }

   private final void detach() {
      if(this.steps != null) {
         for(int i = 0; i < this.steps.length; ++i) {
            this.steps[i].reset();
         }
      }

      GameManager.missionManager.removeItem(this);
      if(this.progressTriggerId > 0) {
         ((Model)GameCanvas.sceneManager.findHero(this.progressTriggerId)).detach(this);
         (GameCanvas.sceneManager.findHero(this.progressTriggerId)).setMarker(-1);
      }

   }

   /**
    * Requires steps to be non-null, since the stepless case is settled in start. With 2 of 3 steps
    * done nothing changes; 3 of 3 sets status 3.
    */
   public final void checkProgress() {
      int done = 0;

      for(int i = 0; i < this.steps.length; ++i) {
         if(this.steps[i].isDone()) {
            ++done;
         }
      }

      if(done >= this.steps.length) {
         this.status = 3;
         this.iconIndex = 1;
         (GameCanvas.sceneManager.findHero(this.progressTriggerId)).setMarker(1);
      }

   }

   public final void onEvent(Object arg) {
      if(this.steps != null) {
         for(int i = 0; i < this.steps.length; ++i) {
            // Only objective types 1 and 2 receive the event; steps of other types ignore it here.
            switch(this.steps[i].objectiveType) {
            case 1:
            case 2:
               this.steps[i].onActivate(arg);
            }
         }

      }
   }

   public final void paint(Painter g, int width, int x) {
      super.paint(g, width, x);
   }

   public final void onActivate(Object arg) {
      // Opens a BattlePanel for this quest over the scene's current top state.
      BattlePanel newQuestAlert = new BattlePanel(this);
      newQuestAlert.open(GameCanvas.sceneManager.peekState());
   }
}
