/*
 * Holds twenty-one fixed colors as raw long values and turns them into state for a component. Each
 * color method picks one field from its enabled, selected or focus inputs, boxes it with
 * ColorValue.box and returns it as a ValueState. containerColor and borderColorState also collect
 * focus from an InteractionTracker and animate toward the chosen color while enabled. The other
 * color methods return a remembered value that is not animated. Each method opens one composer
 * group on entry and closes it before returning, and equals and hashCode walk the same fields in
 * the same order.
 */
package unnamed;

/**
 * Immutable: every field is final and set once in the constructor, so one instance can be shared
 * and compared with equals.
 */
public final class ButtonColors implements ComponentColors {

   /**
    * Only the methods below and equals/hashCode read these fields. Each is passed to
    * ColorValue.box when it becomes state, and is compared with ColorValue.same rather than ==.
    */
   public final long contentEnabled;
   public final long contentDisabled;
   public final long containerDisabled;
   public final long containerEnabled;
   public final long pressedContainer;
   public final long unpressedContainer;
   public final long pressedContent;
   public final long disabledContainer;
   public final long focusedContent;
   public final long disabledLeadingIcon;
   public final long enabledLeadingIcon;
   public final long focusedLeadingIcon;
   public final long disabledTrailingIcon;
   public final long enabledTrailingIcon;
   public final long focusedTrailingIcon;
   public final long pressedBorder;
   public final long unpressedBorder;
   public final long disabledBorder;
   public final long selectedBorder;
   public final long enabledBorder;
   public final long disabledBorderAlt;

   /**
    * Parameter order matches field order, and the second constructor forwards in that same order.
    * Reordering parameters would swap colors at every positional call site without any error.
    */
   public ButtonColors(
      long contentEnabled,
      long contentDisabled,
      long containerDisabled,
      long containerEnabled,
      long pressedContainer,
      long unpressedContainer,
      long pressedContent,
      long disabledContainer,
      long focusedContent,
      long disabledLeadingIcon,
      long enabledLeadingIcon,
      long focusedLeadingIcon,
      long disabledTrailingIcon,
      long enabledTrailingIcon,
      long focusedTrailingIcon,
      long pressedBorder,
      long unpressedBorder,
      long disabledBorder,
      long selectedBorder,
      long enabledBorder,
      long disabledBorderAlt
   ) {
      this.contentEnabled = contentEnabled;
      this.contentDisabled = contentDisabled;
      this.containerDisabled = containerDisabled;
      this.containerEnabled = containerEnabled;
      this.pressedContainer = pressedContainer;
      this.unpressedContainer = unpressedContainer;
      this.pressedContent = pressedContent;
      this.disabledContainer = disabledContainer;
      this.focusedContent = focusedContent;
      this.disabledLeadingIcon = disabledLeadingIcon;
      this.enabledLeadingIcon = enabledLeadingIcon;
      this.focusedLeadingIcon = focusedLeadingIcon;
      this.disabledTrailingIcon = disabledTrailingIcon;
      this.enabledTrailingIcon = enabledTrailingIcon;
      this.focusedTrailingIcon = focusedTrailingIcon;
      this.pressedBorder = pressedBorder;
      this.unpressedBorder = unpressedBorder;
      this.disabledBorder = disabledBorder;
      this.selectedBorder = selectedBorder;
      this.enabledBorder = enabledBorder;
      this.disabledBorderAlt = disabledBorderAlt;
   }

   /**
    * Unboxes the state's current Boolean, so a state holding null throws NullPointerException. Its
    * body is the same as isFocusedState.
    */
   public static final boolean isPressedState(ValueState<Boolean> state) {
      return ((Boolean)state.getValue()).booleanValue();
   }

   /**
    * containerColor calls isPressedState and borderColorState calls this one, each on the focus
    * state collected from its interactionSource.
    */
   public static final boolean isFocusedState(ValueState<Boolean> state) {
      return ((Boolean)state.getValue()).booleanValue();
   }

   @Override
   public ValueState<ColorValue> trailingIconColor(boolean enabled, ComposerScope $composer, int $changed) {
      // Each method uses a fixed group key, and the matching endGroup must run before the return.
      $composer.startGroup(163022307);
      // The chosen color is focusedTrailingIcon whatever enabled is, and rememberUpdated keeps the
      // returned state current across calls.
      ValueState color = StateUtils.rememberUpdated(ColorValue.box(this.focusedTrailingIcon), $composer, 0);
      $composer.endGroup();
      return color;
   }

   @Override
   public ValueState<ColorValue> containerColor(boolean enabled, boolean isSelected, InteractionTracker interactionSource, ComposerScope $composer, int $changed) {
      // Validates interactionSource by name before any composer group is opened.
      Checks.checkParameter(interactionSource, "interactionSource");
      $composer.startGroup(-2054210020);
      // Shifting $changed right by 6 and masking with 14 (binary 1110) moves bits 7 to 9 down to
      // bits 1 to 3. For $changed = 448, 448 >> 6 = 7 and 7 & 14 = 6.
      ValueState isFocused$delegate = FocusStateKt.collectIsFocusedAsState(interactionSource, $composer, $changed >> 6 & 14);
      long targetColor = 0L;
      // Priority runs disabled, then selected, then focused, then default. For example,
      // enabled=true, isSelected=false and focus true gives pressedContainer. The initial 0L is
      // always overwritten.
      if (!enabled) {
         targetColor = this.disabledContainer;
      } else if (isSelected) {
         targetColor = this.pressedContent;
      } else if (isPressedState(isFocused$delegate)) {
         targetColor = this.pressedContainer;
      } else {
         targetColor = this.unpressedContainer;
      }

      ValueState color;
      // Only the enabled path animates, so changes among selected, focused and idle are tweened. A
      // switch to disabled takes the remembered branch with disabledContainer and no animation.
      if (enabled) {
         // Each branch opens its own group key, so the animated and remembered paths are recorded
         // as distinct groups when enabled flips.
         $composer.startGroup(-2054209563);
         color = ColorAnimations.animate(
            targetColor,
            AnimationSpecs.tween(150, 0, null, 6, null),
            null,
            $composer,
            48,
            4
         );
         $composer.endGroup();
      } else {
         $composer.startGroup(-2054209458);
         color = StateUtils.rememberUpdated(ColorValue.box(targetColor), $composer, 0);
         $composer.endGroup();
      }

      $composer.endGroup();
      return color;
   }

   @Override
   public ValueState<ColorValue> leadingIconColor(boolean enabled, boolean isFocused, ComposerScope $composer, int $changed) {
      $composer.startGroup(-1018452720);
      // Disabled wins. When enabled, a focused component gets enabledLeadingIcon and an unfocused
      // one gets focusedContent, with no animation.
      ValueState color = StateUtils.rememberUpdated(
         ColorValue.box(
            !enabled ? this.disabledLeadingIcon : (isFocused ? this.enabledLeadingIcon : this.focusedContent)
         ),
         $composer,
         0
      );
      $composer.endGroup();
      return color;
   }

   @Override
   public ValueState<ColorValue> trailingIconColorState(boolean enabled, boolean isFocused, ComposerScope $composer, int $changed) {
      $composer.startGroup(-2025569462);
      // Uses the same three-way choice as leadingIconColor: disabled gives disabledTrailingIcon,
      // enabled and focused gives enabledTrailingIcon, and otherwise focusedLeadingIcon.
      ValueState color = StateUtils.rememberUpdated(
         ColorValue.box(
            !enabled ? this.disabledTrailingIcon : (isFocused ? this.enabledTrailingIcon : this.focusedLeadingIcon)
         ),
         $composer,
         0
      );
      $composer.endGroup();
      return color;
   }

   @Override
   public ValueState<ColorValue> borderColor(boolean enabled, ComposerScope $composer, int $changed) {
      $composer.startGroup(-853665633);
      // Chooses on enabled alone between enabledBorder and disabledBorderAlt. disabledBorder is
      // read only by borderColorState.
      ValueState color = StateUtils.rememberUpdated(ColorValue.box(enabled ? this.enabledBorder : this.disabledBorderAlt), $composer, 0);
      $composer.endGroup();
      return color;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && Checks.areEqual(ReflectionHelper.createKClass(ButtonColors.class), ReflectionHelper.createKClass(other.getClass()))) {
         ButtonColors that = (ButtonColors)other;
         // Fields are compared in declaration order, and the first mismatch returns false. A new
         // field needs a branch here and a term in hashCode.
         if (!ColorValue.same(this.contentEnabled, that.contentEnabled)) {
            return false;
         } else if (!ColorValue.same(this.contentDisabled, that.contentDisabled)) {
            return false;
         } else if (!ColorValue.same(this.containerDisabled, that.containerDisabled)) {
            return false;
         } else if (!ColorValue.same(this.containerEnabled, that.containerEnabled)) {
            return false;
         } else if (!ColorValue.same(this.pressedContainer, that.pressedContainer)) {
            return false;
         } else if (!ColorValue.same(this.unpressedContainer, that.unpressedContainer)) {
            return false;
         } else if (!ColorValue.same(this.pressedContent, that.pressedContent)) {
            return false;
         } else if (!ColorValue.same(this.disabledContainer, that.disabledContainer)) {
            return false;
         } else if (!ColorValue.same(this.focusedContent, that.focusedContent)) {
            return false;
         } else if (!ColorValue.same(this.disabledLeadingIcon, that.disabledLeadingIcon)) {
            return false;
         } else if (!ColorValue.same(this.enabledLeadingIcon, that.enabledLeadingIcon)) {
            return false;
         } else if (!ColorValue.same(this.focusedLeadingIcon, that.focusedLeadingIcon)) {
            return false;
         } else if (!ColorValue.same(this.disabledTrailingIcon, that.disabledTrailingIcon)) {
            return false;
         } else if (!ColorValue.same(this.enabledTrailingIcon, that.enabledTrailingIcon)) {
            return false;
         } else if (!ColorValue.same(this.focusedTrailingIcon, that.focusedTrailingIcon)) {
            return false;
         } else if (!ColorValue.same(this.pressedBorder, that.pressedBorder)) {
            return false;
         } else if (!ColorValue.same(this.unpressedBorder, that.unpressedBorder)) {
            return false;
         } else if (!ColorValue.same(this.disabledBorder, that.disabledBorder)) {
            return false;
         } else if (!ColorValue.same(this.selectedBorder, that.selectedBorder)) {
            return false;
         } else if (!ColorValue.same(this.enabledBorder, that.enabledBorder)) {
            return false;
         } else {
            return ColorValue.same(this.disabledBorderAlt, that.disabledBorderAlt);
         }
      } else {
         return false;
      }
   }

   @Override
   public ValueState<ColorValue> borderColorState(boolean enabled, boolean isSelected, InteractionTracker interactionSource, ComposerScope $composer, int $changed) {
      Checks.checkParameter(interactionSource, "interactionSource");
      $composer.startGroup(863333660);
      // Uses the same bit extraction as containerColor: bits 7 to 9 of $changed move down to bits
      // 1 to 3.
      ValueState isFocused$delegate = FocusStateKt.collectIsFocusedAsState(interactionSource, $composer, $changed >> 6 & 14);
      long targetColor = 0L;
      // Priority runs disabled, selected, focused, then default. For example, enabled=true,
      // isSelected=false and focus false gives unpressedBorder.
      if (!enabled) {
         targetColor = this.disabledBorder;
      } else if (isSelected) {
         targetColor = this.selectedBorder;
      } else if (isFocusedState(isFocused$delegate)) {
         targetColor = this.pressedBorder;
      } else {
         targetColor = this.unpressedBorder;
      }

      ValueState color;
      // Animates only while enabled, as containerColor does, and gives each branch its own group
      // key.
      if (enabled) {
         $composer.startGroup(863334093);
         color = ColorAnimations.animate(
            targetColor,
            AnimationSpecs.tween(150, 0, null, 6, null),
            null,
            $composer,
            48,
            4
         );
         $composer.endGroup();
      } else {
         $composer.startGroup(863334198);
         color = StateUtils.rememberUpdated(ColorValue.box(targetColor), $composer, 0);
         $composer.endGroup();
      }

      $composer.endGroup();
      return color;
   }

   @Override
   public ValueState<ColorValue> contentColor(boolean enabled, ComposerScope $composer, int $changed) {
      $composer.startGroup(-509862043);
      ValueState color = StateUtils.rememberUpdated(ColorValue.box(enabled ? this.contentEnabled : this.contentDisabled), $composer, 0);
      $composer.endGroup();
      return color;
   }

   @Override
   public ValueState<ColorValue> containerColorState(boolean enabled, ComposerScope $composer, int $changed) {
      $composer.startGroup(-1692278667);
      // Chooses on enabled alone, unlike containerColor, which also weighs selection and focus.
      ValueState color = StateUtils.rememberUpdated(ColorValue.box(enabled ? this.containerEnabled : this.containerDisabled), $composer, 0);
      $composer.endGroup();
      return color;
   }

   @Override
   public int hashCode() {
      // Folds the field hashes with multiplier 31 in the order equals checks them. For two fields
      // a and b the result would be hash(a) * 31 + hash(b). Overflow wraps, as Java int arithmetic
      // does.
      int result = ColorValue.hash(this.contentEnabled);
      result = result * 31 + ColorValue.hash(this.contentDisabled);
      result = result * 31 + ColorValue.hash(this.containerDisabled);
      result = result * 31 + ColorValue.hash(this.containerEnabled);
      result = result * 31 + ColorValue.hash(this.pressedContainer);
      result = result * 31 + ColorValue.hash(this.unpressedContainer);
      result = result * 31 + ColorValue.hash(this.pressedContent);
      result = result * 31 + ColorValue.hash(this.disabledContainer);
      result = result * 31 + ColorValue.hash(this.focusedContent);
      result = result * 31 + ColorValue.hash(this.disabledLeadingIcon);
      result = result * 31 + ColorValue.hash(this.enabledLeadingIcon);
      result = result * 31 + ColorValue.hash(this.focusedLeadingIcon);
      result = result * 31 + ColorValue.hash(this.disabledTrailingIcon);
      result = result * 31 + ColorValue.hash(this.enabledTrailingIcon);
      result = result * 31 + ColorValue.hash(this.focusedTrailingIcon);
      result = result * 31 + ColorValue.hash(this.pressedBorder);
      result = result * 31 + ColorValue.hash(this.unpressedBorder);
      result = result * 31 + ColorValue.hash(this.disabledBorder);
      result = result * 31 + ColorValue.hash(this.selectedBorder);
      result = result * 31 + ColorValue.hash(this.enabledBorder);
      return result * 31 + ColorValue.hash(this.disabledBorderAlt);
   }

   /**
    * Forwards all twenty-one colors in order to the primary constructor. The marker is not stored
    * and only gives this signature a distinct shape.
    */
   public ButtonColors(
      long contentEnabled,
      long contentDisabled,
      long containerDisabled,
      long containerEnabled,
      long pressedContainer,
      long unpressedContainer,
      long pressedContent,
      long disabledContainer,
      long focusedContent,
      long disabledLeadingIcon,
      long enabledLeadingIcon,
      long focusedLeadingIcon,
      long disabledTrailingIcon,
      long enabledTrailingIcon,
      long focusedTrailingIcon,
      long pressedBorder,
      long unpressedBorder,
      long disabledBorder,
      long selectedBorder,
      long enabledBorder,
      long disabledBorderAlt,
      ConstructorMarker marker
   ) {
      this(contentEnabled, contentDisabled, containerDisabled, containerEnabled, pressedContainer, unpressedContainer, pressedContent, disabledContainer, focusedContent, disabledLeadingIcon, enabledLeadingIcon, focusedLeadingIcon, disabledTrailingIcon, enabledTrailingIcon, focusedTrailingIcon, pressedBorder, unpressedBorder, disabledBorder, selectedBorder, enabledBorder, disabledBorderAlt);
   }
}
