package com.dortano.core.data.pricing

import com.dortano.core.common.formula.FormulaValue
import com.dortano.core.common.formula.PriceFormula
import com.dortano.core.common.value.Price
import com.dortano.core.common.value.PriceVariableValue
import com.dortano.core.model.price.PriceTier

object PriceEvaluator {
    /** The tier's price with [variables]; null for a blank formula or one that fails. */
    fun evaluate(tier: PriceTier, variables: Map<String, PriceVariableValue>): Price? =
        (PriceFormula.evaluate(tier.formula, variables) as? FormulaValue.Value)?.price
}
