/*
 * Fills the static CollageUtils.templateItems list with a fixed table of MaskItem entries, each
 * built from ten integer arguments. Nothing is computed here: constructing a registry is what
 * loads the table, and code that reads templateItems sees these entries only after that has
 * happened. A List exposes its entries by position, and positions follow the order of the add
 * calls below. Reordering, inserting or removing a line therefore changes the index of every later
 * entry.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Holds no state of its own; its only output is the shared CollageUtils.templateItems field.
 */
public final class CollageLayoutRegistry {
    /**
     * Each construction runs the whole table again and leaves templateItems holding exactly 154
     * entries, at indices 0 to 153.
     */
    public CollageLayoutRegistry() {
        // A new list replaces any earlier one instead of being appended to, so a second registry
        // does not double the table. A reference kept to the old list still sees the old contents.
        CollageUtils.templateItems = new ArrayList<>();
        // Index 0, so templateItems.get(0) is the MaskItem built from 65, 88 and eight zeros. In
        // indices 0 to 11, only the first two arguments are ever nonzero.
        CollageUtils.templateItems.add(new MaskItem(65, 88, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(24, 250, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(54, 369, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(55, 239, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(133, 324, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(80, 244, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(247, 379, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(8, 370, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(5, 177, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(52, 389, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(97, 283, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 105, 0, 0, 0, 0, 0, 0, 0, 0));
        // Index 12. From here through index 23, nonzero values reach the fourth argument, two more
        // than in the block before.
        CollageUtils.templateItems.add(new MaskItem(63, 582, 418, 582, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(150, 370, 367, 395, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(115, 285, 365, 166, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(20, 150, 395, 165, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(324, 36, 255, 498, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(56, 519, 295, 329, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(106, 240, 306, 335, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(10, 174, 280, 471, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 390, 365, 390, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 56, 322, 150, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 191, 363, 513, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(371, 302, 41, 98, 0, 0, 0, 0, 0, 0));
        // Index 24. Indices 24 to 35 use up to the sixth argument; each block of twelve in this
        // first run widens by two arguments.
        CollageUtils.templateItems.add(new MaskItem(76, 297, 375, 355, 239, 580, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(149, 555, 371, 381, 31, 219, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(50, 172, 257, 400, 460, 220, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(42, 489, 173, 225, 388, 510, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 572, 242, 400, 480, 241, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(20, 304, 290, 200, 290, 497, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 580, 115, 269, 445, 590, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(45, 370, 380, 380, 50, 600, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 382, 128, 352, 430, 382, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(20, 420, 250, 420, 475, 420, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(23, 14, 175, 332, 434, 14, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 285, 247, 420, 470, 442, 0, 0, 0, 0));
        // Index 36. Indices 36 to 47 use up to the eighth argument; some, such as index 45, have a
        // zero inside that span.
        CollageUtils.templateItems.add(new MaskItem(65, 225, 290, 225, 341, 437, 65, 480, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(60, 205, 350, 170, 355, 410, 60, 450, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 240, 62, 305, 372, 610, 0, 605, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(35, 133, 380, 135, 367, 496, 37, 513, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 195, 280, 225, 440, 498, 100, 525, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(31, 220, 375, 220, 235, 570, 30, 423, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(180, 250, 363, 380, 275, 565, 50, 478, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(37, 229, 245, 229, 470, 229, 37, 579, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(47, 150, 358, 150, 358, 450, 47, 450, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 144, 112, 352, 297, 0, 445, 272, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(152, 30, 152, 240, 152, 460, 152, 680, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(9, 411, 182, 499, 358, 409, 535, 505, 0, 0));
        // Index 48. Indices 48 to 56, nine entries, are the only ones in the table whose ninth and
        // tenth arguments are nonzero.
        CollageUtils.templateItems.add(new MaskItem(55, 20, 209, 178, 55, 348, 215, 515, 52, 674));
        CollageUtils.templateItems.add(new MaskItem(49, 172, 49, 453, 257, 140, 459, 383, 459, 522));
        CollageUtils.templateItems.add(new MaskItem(59, 553, 58, 300, 405, 165, 190, 322, 431, 529));
        CollageUtils.templateItems.add(new MaskItem(70, 160, 260, 325, 460, 505, 265, 660, 82, 509));
        CollageUtils.templateItems.add(new MaskItem(0, 193, 105, 525, 445, 495, 279, 226, 466, 18));
        CollageUtils.templateItems.add(new MaskItem(40, 276, 39, 549, 220, 585, 401, 549, 400, 275));
        // Index 54 repeats the first eight arguments of index 42 and adds values for the last two.
        // The two are separate add calls, so editing one leaves the other unchanged.
        CollageUtils.templateItems.add(new MaskItem(180, 250, 363, 380, 275, 565, 50, 478, 428, 126));
        // Index 55 matches index 43 in its first eight arguments except the fifth and seventh,
        // which are each one higher here (471 against 470, 38 against 37).
        CollageUtils.templateItems.add(new MaskItem(37, 229, 245, 229, 471, 229, 38, 579, 349, 579));
        CollageUtils.templateItems.add(new MaskItem(260, 440, 14, 417, 190, 245, 512, 342, 413, 753));
        // Index 57 starts a second run that drops back to at most two nonzero arguments and keeps
        // that limit through index 98.
        CollageUtils.templateItems.add(new MaskItem(137, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // Entries with all ten arguments 0, such as indices 58 to 62, still take a slot. Deleting
        // them would shift every entry after them.
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(114, 139, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 305, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 56, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(213, 235, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 140, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(104, 137, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(125, 60, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 127, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 173, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(76, 65, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(85, 60, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(57, 105, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 95, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 227, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(129, 137, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(70, 70, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(6, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(81, 73, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(40, 105, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 154, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 90, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 16, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 75, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 210, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(90, 128, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // Index 99. Indices 99 to 135 use at most the first four arguments, though some, such as
        // index 122, still use only two.
        CollageUtils.templateItems.add(new MaskItem(35, 53, 480, 488, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 377, 35, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(295, 20, 238, 440, 0, 0, 0, 0, 0, 0));
        // Index 102 has nonzero first and fourth arguments with zeros between them, so a block's
        // width limits how far values reach, not which slots are filled.
        CollageUtils.templateItems.add(new MaskItem(256, 0, 0, 386, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 533, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 157, 197, 509, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 90, 0, 623, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(50, 22, 0, 295, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(67, 527, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 158, 402, 226, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 604, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(145, 0, 0, 266, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 35, 238, 46, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 285, 300, 80, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(40, 120, 313, 314, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(64, 24, 64, 518, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(295, 0, 6, 565, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(181, 0, 148, 350, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 0, 500, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(305, 0, 0, 310, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(235, 100, 0, 530, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 143, 375, 225, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 334, 540, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 640, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(322, 418, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(430, 620, 0, 0, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 113, 164, 594, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(309, 58, 0, 413, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(256, 85, 0, 569, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 230, 535, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(200, 0, 0, 312, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(17, 29, 344, 284, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(51, 61, 125, 598, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(37, 38, 294, 491, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 86, 275, 552, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(13, 16, 340, 526, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(130, 80, 130, 340, 0, 0, 0, 0, 0, 0));
        // Index 136. Indices 136 to 150 use up to the sixth argument; some, such as index 137,
        // leave the fifth and sixth at 0.
        CollageUtils.templateItems.add(new MaskItem(0, 162, 0, 0, 441, 105, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(325, 258, 0, 551, 0, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(388, 0, 200, 320, 72, 739, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 0, 32, 349, 379, 604, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 149, 18, 0, 426, 158, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(110, 0, 0, 310, 110, 309, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(111, 291, 440, 73, 473, 577, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(0, 126, 155, 390, 0, 625, 0, 0, 0, 0));
        // Index 144 has only its first and fifth arguments nonzero.
        CollageUtils.templateItems.add(new MaskItem(28, 0, 0, 0, 430, 0, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(79, 129, 441, 361, 103, 550, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(313, 213, 145, 666, 595, 505, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(55, 70, 361, 71, 55, 461, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(29, 11, 377, 127, 192, 335, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(175, 219, 438, 286, 5, 285, 0, 0, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(257, 233, 71, 271, 450, 323, 0, 0, 0, 0));
        // Index 151. The last three entries, indices 151 to 153, use up to the eighth argument.
        CollageUtils.templateItems.add(new MaskItem(8, 175, 391, 238, 240, 427, 509, 505, 0, 0));
        CollageUtils.templateItems.add(new MaskItem(255, 0, 25, 216, 292, 433, 0, 501, 0, 0));
        // Index 153 is the final entry. A line added after it becomes index 154 and leaves all
        // earlier indices unchanged.
        CollageUtils.templateItems.add(new MaskItem(0, 0, 95, 50, 89, 320, 0, 415, 0, 0));
    }
}
